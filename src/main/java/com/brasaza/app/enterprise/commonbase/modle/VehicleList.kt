package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 车辆列表
 */

@SuppressLint("ParcelCreator")
@Parcelize
data class VehicleList(//车辆列表
        var vehicle_id: Int? = 0,
        var plate_number: String? = null,//车牌号
        var vin: String? = null,//车架号
        var photo: String? = null,//车辆图片
        var vehicle_owner: String? = null,//车主
        var vehicle_owner_phone: String? = null,//车主电话
        var driver_name: String? = null,//司机姓名
        var driver_phone: String? = null,//司机电话
        var remark: String? = null,//备注
        var position_time: Long? = null,//位置时间戳
        var report_time: Long? = null, //上报时间
        var parking: Boolean? = null, //是否停车
        var is_share: Boolean = false, //是否分享
        var online_type: String? = null,//通讯类型
        var vehicle_model: String? = null,//车型
        var stop_time: String? = null,//停车时长
        var vehicle_group: VehicleGroup? = null
) : Parcelable {}
