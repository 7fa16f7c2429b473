/*
 * Fills the "bizAlarm" group with three activity routes keyed by path. Each path starts with the
 * group name that the root table maps to this class.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.brasaza.app.enterprise.bizalarm.activity.AlarmDetailActivity
import com.brasaza.app.enterprise.bizalarm.activity.AlarmSettingActivity
import com.brasaza.app.enterprise.bizalarm.activity.TodayAlarmActivity

class `ARouter$$Group$$bizAlarm` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // This is a plain map assignment, so a path already in the atlas passed in is overwritten;
        // the keys here must stay distinct.
        atlas["/bizAlarm/AlarmDetailActivity"] = RouteMeta.build(RouteType.ACTIVITY, AlarmDetailActivity::class.java, "/bizAlarm/AlarmDetailActivity", "bizAlarm", null, -1, Int.MIN_VALUE)
        atlas["/bizAlarm/AlarmSettingActivity"] = RouteMeta.build(RouteType.ACTIVITY, AlarmSettingActivity::class.java, "/bizAlarm/AlarmSettingActivity", "bizAlarm", null, -1, Int.MIN_VALUE)
        atlas["/bizAlarm/TodayAlarmActivity"] = RouteMeta.build(RouteType.ACTIVITY, TodayAlarmActivity::class.java, "/bizAlarm/TodayAlarmActivity", "bizAlarm", null, -1, Int.MIN_VALUE)
    }
}
