/*
 * Wraps ARouter navigation. Each method builds a postcard from an ARouterConstant path, adds ids
 * as extras and navigates. Methods that take a nullable id show a short toast and return without
 * navigating when the id is null. toAlarmSetting can also add device coordinates.
 */
package com.brasaza.app.enterprise.commonbase.arouter

import com.alibaba.android.arouter.launcher.ARouter
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.commonbase.modle.Position

/**
 * ARouter帮助类
 */
object ARouterHelper {

    /**
     * 启动主页
     */
    fun toMainActivity() {
        ARouter.getInstance().build(ARouterConstant.PAGE_MAIN_ACTIVITY).navigation()
    }

    /**
     * 启动登陆页
     */
    fun toLoginActivity() {
        ARouter.getInstance().build(ARouterConstant.PAGE_LOGIN_ACTIVITY).navigation()
    }

    /**
     * 启动报警设置
     */
    fun toAlarmSetting(vehicleId: Int?, position: Position?) {
        if (null == vehicleId) {
            ToastUtil.showShortToast("车辆id为空")
            return
        }
        // Extra keys such as "vehicleId" must match the keys the target page reads.
        val postcard = ARouter.getInstance().build(ARouterConstant.PAGE_ALARM_SETTING_ACTIVITY)
                .withInt("vehicleId", vehicleId)
        if (position != null) {
            // A missing coordinate is sent as 0.0, so Position(latitude = 30.5, longitude = null)
            // gives 30.5 and 0.0. If position is null, neither extra is added.
            postcard.withDouble("devicePositionLat", position.latitude ?: 0.0)
                    .withDouble("devicePositionLng", position.longitude ?: 0.0)

        }
        postcard
                .navigation()
    }

    /**
     * 车辆详情页
     */
    fun toVehicleDetailActivity(vehicleId: Int?) {
        if (null == vehicleId) {
            ToastUtil.showShortToast("车辆id为空")
            return
        }
        ARouter.getInstance().build(ARouterConstant.PAGE_VEHICLE_DETAIL_ACTIVITY)
                .withInt("vehicleId", vehicleId)
                .navigation()
    }

    /**
     * 轨迹页面
     */
    fun toTrackActivity(vehicleId: Int?) {
        if (null == vehicleId) {
            ToastUtil.showShortToast("车辆id为空")
            return
        }
        ARouter.getInstance().build(ARouterConstant.PAGE_TRACK_ACTIVITY)
                .withInt("vehicleId", vehicleId)
                .navigation()
    }

    /**
     * 当天报警
     */
    fun toTodayAlarmActivity(vehicleId: Int?) {
        if (null == vehicleId) {
            ToastUtil.showShortToast("车辆id为空")
            return
        }
        ARouter.getInstance().build(ARouterConstant.PAGE_TODAY_ALARM_ACTIVITY)
                .withInt("vehicleId", vehicleId)
                .navigation()
    }

    /**
     * 报警详情
     */
    fun toAlarmDetailActivity(alarmId: Int?) {
        // This uses the same null guard as the vehicle methods, but with the alarm id and key
        // "alarmId".
        if (null == alarmId) {
            ToastUtil.showShortToast("报警id为空")
            return
        }
        ARouter.getInstance().build(ARouterConstant.PAGE_ALARM_DETAIL_ACTIVITY)
                .withInt("alarmId", alarmId)
                .navigation()
    }

}
