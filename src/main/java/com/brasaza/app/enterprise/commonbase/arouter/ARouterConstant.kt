/*
 * Route paths passed to ARouter build calls to open pages or find the account provider. Each must
 * equal the path the target declares in its route annotation, or navigation finds nothing.
 */
package com.brasaza.app.enterprise.commonbase.arouter

object ARouterConstant {

    //登录页面
    const val PAGE_LOGIN_ACTIVITY = "/bizAccount/LoginActivity"

    //主页
    const val PAGE_MAIN_ACTIVITY = "/app/MainActivity"

    //设置报警页面
    const val PAGE_ALARM_SETTING_ACTIVITY = "/bizAlarm/AlarmSettingActivity"

    //车辆详情页
    const val PAGE_VEHICLE_DETAIL_ACTIVITY = "/bizVehicle/VehicleDetailActivity"

    //轨迹页面
    const val PAGE_TRACK_ACTIVITY = "/bizVehicle/TrackActivity"

    //当天报警
    const val PAGE_TODAY_ALARM_ACTIVITY = "/bizAlarm/TodayAlarmActivity"

    //报警详情
    const val PAGE_ALARM_DETAIL_ACTIVITY = "/bizAlarm/AlarmDetailActivity"

    //帐号服务路径， 其他业务组件需要帐户信息，可以调用IAccountService对外提供的服务
    const val PATH_OF_ACCOUNT_SERVICE = "/bizAccount/account/service"

}
