/*
 * Immutable alarm record that can be passed between Android components as a Parcelable; every
 * field is nullable and defaults to null, so any subset may be set.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, including CREATOR, so the lint warning about a missing
 * CREATOR is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class AlarmMsg(
    val id: Int? = null,
    val alarm_level: String? = null,
    val plate_number_or_vin: String? = null,
    val alarm_type: String? = null,
    val alarm_location: String? = null,
    val alarm_time: String? = null,
    val rule_name: String? = null,
    val read: Boolean? = null,
    val handle: Boolean? = null
) : Parcelable
