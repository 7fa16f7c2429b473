/*
 * Shows today's alarms of all degrees for one vehicle in a single AlarmListFragment, reached
 * through an ARouter route. initView injects vehicleId, places the fragment in the container and
 * then applies a today filter built from that id.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.constant.AlarmDegree
import com.brasaza.app.enterprise.bizalarm.constant.AlarmStatus
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmListFragment
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.util.FilterUtil
import kotlin.jvm.JvmField

@Route(path = "/bizAlarm/TodayAlarmActivity")
class TodayAlarmActivity : BaseActivity() {

    @Autowired
    @JvmField
    var vehicleId: Int = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_today_alarm
    }

    override fun initView() {
        // Must run before the filter is built, or vehicleId is still its default.
        ARouter.getInstance().inject(this)
        setTitle("今日报警列表")
        val alarmListFragment = AlarmListFragment.newInstance(AlarmDegree.ALL, AlarmStatus.OTHER)
        // Set before the commit, while the fragment is not yet attached.
        alarmListFragment.isTodayAlarm = true
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, alarmListFragment)
            .commit()

        alarmListFragment.filter(FilterUtil.getTodayAlarmFilter(vehicleId))
    }
}
