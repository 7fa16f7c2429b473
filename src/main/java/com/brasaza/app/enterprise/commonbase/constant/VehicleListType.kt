package com.brasaza.app.enterprise.commonbase.constant

/**
 * Describe : 车辆
 */
object VehicleListType {
    /** 所有车辆*/
    const val ALL = "all"
    /** 在线车辆*/
    const val ON_LINE = "online"
    /** 离线车辆*/
    const val OFF_LINE = "offline"
}
