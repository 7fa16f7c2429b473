/*
 * Walks one alarm end to end: from the alarm tab's list to its detail, the map marker's
 * navigation, the track screen and the handling form. It then checks that the detail and the list
 * show the alarm as handled, and that launching the detail again by id shows the same alarm.
 */
package com.brasaza.app.enterprise.alarm

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.navi.AmapNaviPage
import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.bizvehicle.activity.TrackActivity
import com.brasaza.app.enterprise.bizalarm.activity.AlarmDetailActivity
import com.brasaza.app.enterprise.bizalarm.activity.DealAlarmActivity
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmListFragment
import com.brasaza.app.enterprise.fragment.AlarmFragment
import com.brasaza.app.enterprise.host.AlarmSteps
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.tlmap.fragment.AlarmMapFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 16: an alarm's detail on the map, its track, and handling it. */
class AlarmDetailTest : AppTest() {

    @Test
    fun detailShowsTheAlarmOnTheMapNavigatesOpensTheTrackAndHandlesIt() {
        // The current location is set first, so navigation starts near latitude 39.95.
        Host.locate(39.95, 116.35)
        val main = Host.mainScreen()
        Host.tapText(main.window.decorView, "报警")
        // The list lives in the first AlarmListFragment among AlarmFragment's child fragments.
        val list = main.supportFragmentManager.fragments.first { it is AlarmFragment }.childFragmentManager.fragments
            .filterIsInstance<AlarmListFragment>()[0].requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the list has loaded at least one row.
        assertTrue(Host.waitFor { AlarmSteps.rows(list).isNotEmpty() })
        // The newest alarm: 京A12345, 驶入围栏报警, not dealt with.
        val row = AlarmSteps.rows(list)[0].split(" ")
        // Row text is space-separated: plate, status, then alarm type.
        assertEquals(listOf("京A12345", "待处理", "驶入围栏报警"), row.take(3))
        Host.tap(list.getChildAt(0))
        val detail = Host.waitForScreen(AlarmDetailActivity::class.java)
        assertTrue(Host.waitFor { Host.visibleText(detail).containsAll(listOf("京A12345", "驶入围栏报警", "北京市朝阳区工体北路", "处理")) })

        // The alarm's marker opens its window; 导航 navigates from here to it.
        val map = detail.supportFragmentManager.fragments.filterIsInstance<AlarmMapFragment>()[0]
        // The alarm's marker is expected to be the last one added.
        val alarmMarker = map.mMap!!.markers.last()
        AlarmSteps.tapMarker(map.requireView(), alarmMarker)
        val window = map.mMap!!.infoWindowView!!
        assertTrue(Host.waitFor { Host.visibleText(detail).containsAll(listOf("北京市朝阳区工体北路", "导航")) })
        Host.tapText(window, "导航")
        // Fails with the last toast if navigation never started.
        val navigation = checkNotNull(AmapNaviPage.getInstance().lastParams) { "no navigation: ${Host.lastToast()}" }
        assertEquals(alarmMarker.position, navigation.end.coordinate)
        // The start must be within 0.01 of the located latitude.
        assertEquals(39.95, navigation.start.coordinate.latitude, 0.01)

        Host.tap(detail.findViewById(R.id.iv_btn_track))
        // The track screen is closed right away so the detail is on top again.
        Host.waitForScreen(TrackActivity::class.java).finish()

        Host.tapText(detail.window.decorView, "处理")
        val deal = Host.waitForScreen(DealAlarmActivity::class.java)
        Host.tapText(deal.window.decorView, "已联系车主")
        assertEquals("报警处理成功", Host.toastAfter { Host.tap(deal.findViewById(R.id.tv_btn_commit)) })
        // Waits 1200 ms so the form can finish after its success toast.
        Host.later(1200)
        assertTrue(deal.isFinishing)
        // EVENT_DEAL_ALARM_SUCCESS: the detail and the lists show it handled.
        assertTrue(Host.waitFor { Host.visibleText(detail).containsAll(listOf("处理结果：", "已联系车主", "处理人：", "管理员")) })
        // The first row of the list must now read as handled.
        assertTrue(Host.waitFor { AlarmSteps.rows(list)[0].startsWith("京A12345 已处理 驶入围栏报警") })

        // Opened through its launch helper, the detail shows the alarm it is given.
        AlarmDetailActivity.launch(main, detail.alarmId)
        val again = Host.waitForScreen(AlarmDetailActivity::class.java)
        assertEquals(detail.alarmId, again.alarmId)
        assertTrue(Host.waitFor { Host.visibleText(again).containsAll(listOf("京A12345", "驶入围栏报警", "已联系车主")) })
    }
}
