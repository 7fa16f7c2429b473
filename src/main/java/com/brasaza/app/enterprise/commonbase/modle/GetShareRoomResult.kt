/*
 * Groups nullable share_id, vehicle_id and share_count; share_count is held as a String, so
 * numeric use needs parsing.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class GetShareRoomResult(
    var share_id: String? = null,
    var vehicle_id: String? = null,
    var share_count: String? = null
) : Parcelable
