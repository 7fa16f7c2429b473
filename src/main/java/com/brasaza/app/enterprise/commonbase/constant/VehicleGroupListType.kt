package com.brasaza.app.enterprise.commonbase.constant

/**
 * Describe : 车辆
 */
object VehicleGroupListType {
    /** 所有分组下的车辆*/
    const val ALL = "all"
    /** 自定义分组下的车辆*/
    const val GROUP_PRIVATE = "group_private"
    /** 公共分组下的车辆*/
    const val GROUP_PUBLIC = "group_public"
}
