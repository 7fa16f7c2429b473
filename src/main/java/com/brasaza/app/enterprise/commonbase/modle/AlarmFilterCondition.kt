/*
 * Holds alarm filter criteria in a mutable Parcelable object whose fields all default to null, so
 * it can start empty.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class AlarmFilterCondition(
    var start_date: String? = null
    , var end_date: String? = null
    , var status: MutableList<Int>? = null
    , var vehicle_id: Int? = null
    , var alarm_type: MutableList<KeyValue>? = null
) : Parcelable
