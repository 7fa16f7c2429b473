/*
 * Holds one device's state in a mutable data class whose properties all default to null, so
 * callers can build it empty and fill in fields later.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property, including the nested position, so Position must be
 * a type it supports.
 */
@Parcelize
@SuppressLint(value = ["ParcelCreator"])
data class Equipment(
    var name: String? = null,
    var alarm_msg: String? = null,
    var id: String? = null,
    var model: String? = null,
    var on_line: Boolean? = null,
    var position_time: Long? = null,
    var start_parking_time: Long? = null,
    var report_time: Long? = null,
    var parking: Boolean? = null,
    var speed: Int? = null,
    var direction: Float? = null,
    var position: Position? = null
) : Parcelable
