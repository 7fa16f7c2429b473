package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 　　描述：报警位置
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class AlarmPosition(
    var id: Int? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var alarm_type: KeyValue? = null,
    var address:String? = null

) : Parcelable
