/*
 * Holds a nullable share_id as a Parcelable, with its Parcel code generated by @Parcelize.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint(value = ["ParcelCreator"])
data class CreateShareResult(var share_id: String? = null) : Parcelable
