/*
 * Bundles three nullable mutable lists: location and stop_location of Position, and alarm_record
 * of AlarmPosition, each defaulting to null rather than empty.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class HistoryTrack(
    var location: MutableList<Position>? = null,
    var stop_location: MutableList<Position>? = null,
    var alarm_record : MutableList<AlarmPosition>?=null
) : Parcelable
