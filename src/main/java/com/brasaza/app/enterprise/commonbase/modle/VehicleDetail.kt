/*
 * Holds one vehicle's owner, driver, plate, VIN, model and equipment list; every field defaults to
 * null or false, so a partly filled record still builds.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class VehicleDetail(
    var vehicle_id: Int? = null, //车辆id
    var alarm_count: Int? = null,
    var vehicle_owner: String? = null,
    var vehicle_owner_phone: String? = null,
    var plate_number: String? = null,//车牌号
    var remark: String? = null,
    var driver_name: String? = null,
    var driver_phone: String? = null,
    var vin: String? = null,//车架码
    var photo: String? = null,
    var park_satus: String? = null,
    var vehicle_model: String? = null,//车型型号
    var group_info: Boolean = false,
    var equipments: List<Equipment>? = null,//设备信息
) : Parcelable
