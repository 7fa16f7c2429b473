/*
 * Wraps one nullable share_id as a Parcelable; leaving it out gives null.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class ExitShareRoomRequest(
    var share_id: String? = null
) : Parcelable
