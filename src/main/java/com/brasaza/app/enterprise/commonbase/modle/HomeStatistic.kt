package com.brasaza.app.enterprise.commonbase.modle

/**
 * Every property has a default, so the class can be built with no arguments. Counts start at 0,
 * while the text and list fields start as null; all are nullable vars, so readers still need null
 * checks.
 */
data class HomeStatistic(
    var count: Long? = 0,//车辆总数
    var alarm_count: Long? = 0,//报警信息总数（报警中）
    var not_handled_count: Long? = 0,//未处理总数
    var focus_count: Long? = 0,//车辆关注数
    var offline_count: Long? = 0,//车辆位置离线数
    var online_count: Long? = 0,//车辆位置在线总数（包括有位置信息和有车辆无位置信息的离线）
    var pursue_count: Long? = 0,//追车总数
    var pursue_pri_count: Long? = 0,//私有追车路书数
    var pursue_pub_count: Long? = 0,//公有追车路书数
    var online_nposition_count: Long? = 0,//有车辆无位置信息的离线数
    var online_position_count: Long? = 0,//有位置信息车辆在线数
    var ratio_online: Float? = 0f,//在线占比
    var count_str: String? = null,//车辆总数
    var offline_count_str: String? = null,//车辆位置离线数
    var online_count_str: String? = null,//车辆位置在线总数（包括有位置信息和有车辆无位置信息的离线）
    var online_nposition_count_str: String? = null,//有车辆无位置信息的离线数
    var online_position_count_str: String? = null,//有位置信息车辆在线数
    var alarm_statistics: List<AlarmStatistics>? = null,//报警样式统计
    var alarm_types: List<AlarmTypeStatistics>? = null,//报警类型统计


    var not_handled_serious_count: String? = null,//未处理 - 严重事件
    var not_handled_count_str: String? = null,//未处理 - 总数
    var not_handled_common_count: String? = null,//未处理 - 一般事件

)
