package com.brasaza.app.enterprise.host

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import cn.qqtheme.framework.widget.WheelView

import com.amap.api.location.AMapLocationClient
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizalarm.activity.AlarmDetailActivity
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.fragment.AlarmFragment
import com.brasaza.app.enterprise.fragment.VehicleFragment
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

/** Steps of the track, pursue and push jobs, as a user takes them. */
object TrackSteps {
    /** Main screen, tab 车辆, a tap on the vehicle [plate]: its detail, loaded. */
    fun vehicleDetail(plate: String, main: MainActivity = Host.mainScreen()): VehicleDetailActivity {
        onMainTab(main, "车辆", VehicleFragment::class.java, plate)
        val screen = Host.waitForScreen(VehicleDetailActivity::class.java)
        check(Host.waitFor { Host.visibleText(screen).contains(plate) })
        return screen
    }

    /** Main screen, tab 报警, a tap on the alarm of the vehicle [plate]: its detail, loaded. */
    fun alarmDetail(plate: String): AlarmDetailActivity {
        onMainTab(Host.mainScreen(), "报警", AlarmFragment::class.java, plate)
        val screen = Host.waitForScreen(AlarmDetailActivity::class.java)
        check(Host.waitFor { Host.visibleText(screen).contains(plate) })
        return screen
    }

    /** Taps the [tab] of the main screen, scrolls its list until [text] shows, and taps it. */
    private fun onMainTab(main: MainActivity, tab: String, fragment: Class<out Fragment>, text: String) {
        Host.tapText(main.window.decorView, tab)
        val list = main.supportFragmentManager.fragments.first { fragment.isInstance(it) }.requireView()
        check(Host.waitFor {
            all(list).any { it is TextView && it.isShown && it.text.toString() == text }.also { shown ->
                if (!shown) all(list).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { it.scrollBy(0, it.height / 2) }
            }
        }) { "no $text" }
        Host.tapText(list, text)
    }

    /**
     * On the track screen, taps the time [field], turns the picker's wheels to [time]
     * ("yyyy-MM-dd HH:mm") and taps 确定; gives the picker's warning line as it was then.
     */
    fun pickTime(screen: Activity, field: Int, time: String): String {
        Host.tap(screen.findViewById(field))
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = all(picker).filterIsInstance<WheelView>()
        time.split('-', ' ', ':').forEachIndexed { i, part -> wheels[i].selectedIndex = wheels[i].items.indexOf(part) }
        Host.idle()
        val warning = picker.findViewById<TextView>(R.id.tv_time_alarm).text.toString()
        Host.tap(picker.findViewById(R.id.tv_sure))
        return warning
    }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
}
