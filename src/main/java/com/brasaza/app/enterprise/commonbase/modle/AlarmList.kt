/*
 * Holds one alarm record as a read-only Parcelable: vehicle details, alarm type and status as
 * KeyValue pairs, time and location.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every property is nullable with a null default, so a record can be built with any subset of
 * fields.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class AlarmList(
    val id: Int? = null,
    val vehicle_id: Int? = null,
    val plate_number: String? = null,
    val online_type: String? = null,
    val vin: String? = null,
    val alarm_type: KeyValue? = null,
    val status: KeyValue? = null,
    val alarm_time: Long? = null,
    val location: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null

) : Parcelable
