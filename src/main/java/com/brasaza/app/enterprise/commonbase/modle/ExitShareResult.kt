/*
 * Holds a coordinate pair and direction along with share, user and vehicle ids; every field
 * defaults to null.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR itself, so the lint warning about it is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ExitShareResult(
    var latitude: Double? = null,
    var longitude: Double? = null,
    var share_id: String? = null,
    var user_id: String? = null,
    var name: String? = null,
    var vehicle_id: String? = null,
    var direction: Double? = null
) : Parcelable
