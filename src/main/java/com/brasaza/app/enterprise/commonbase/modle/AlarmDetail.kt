package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 报警详情：报警信息与车辆（设备）的最新位置
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class AlarmDetail(
    val vehicle_id: Int? = null,
    val alarm_msg_dto: AlarmMsgDto? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val last_positioned_time: Long? = null,
    val report_time: Long? = null,
    val online: Boolean? = null
) : Parcelable
