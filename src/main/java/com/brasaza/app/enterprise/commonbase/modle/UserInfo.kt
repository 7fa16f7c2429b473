/*
 * Parcelable name and id pair, both nullable and null by default, for passing through a Parcel.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class UserInfo(
    val name: String? = null,
    val id: Int? = null
) : Parcelable
