/*
 * Parcelable alarm record that keeps plate and VIN apart, stores times as Long, location as
 * coordinates plus text, and type, level and status as KeyValue pairs.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * All fields default to null, so a partially filled instance still constructs, and callers must
 * null-check each value before use.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class AlarmMsgDto(
    val id: Int? = null,
    val plate_number: String? = null,
    val vin: String? = null,
    val alarm_time: Long? = null,
    val result: String? = null,
    val alarm_type: KeyValue? = null,
    val alarm_level: KeyValue? = null,
    val status: KeyValue? = null,
    val allow_handled: Boolean? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val alarm_location: String? = null,
    val transactor: String? = null,
    val handling_time: Long? = null
) : Parcelable
