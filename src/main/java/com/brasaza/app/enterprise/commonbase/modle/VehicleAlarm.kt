/*
 * Parcelable vehicle alarm switches plus an optional Enclosure list; no field has a default, so
 * callers must pass all four values, and null is allowed.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class VehicleAlarm(
    //驾驶行为开启状态
    val drive: Boolean?,
    //围栏开启状态
    val enclosure: List<Enclosure>?,
    //停驶行为开启状态
    val stop: Boolean?,
    //终端是否被拆除报警状态
    val terminal_remove: Boolean?
) : Parcelable
