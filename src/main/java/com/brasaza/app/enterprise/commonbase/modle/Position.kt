/*
 * Holds an optional latitude and longitude pair, both null by default, as a Parcelable.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so the lint check for a missing one is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Position(
    var latitude: Double? = null,//纬度
    var longitude: Double? = null //经度
) : Parcelable
