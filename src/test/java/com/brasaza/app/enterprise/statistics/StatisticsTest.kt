/*
 * Tests the statistics tab of the main screen. statisticsTab opens it and checks that the pager
 * moved to page 3. all walks the fragment tree depth first through the child managers, and chart
 * uses it to find the first fragment of a given type and read its pie or bar chart as strings. The
 * tests check the totals and charts of the default window, then check that picking another window
 * reloads them and that the detail link switches to the alarm tab with that window's counts.
 */
package com.brasaza.app.enterprise.statistics

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.PieEntry
import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmTrendFragment
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmTypeFragment
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleStatisticsFragment
import com.brasaza.app.enterprise.fragment.AlarmFragment
import com.brasaza.app.enterprise.fragment.StatisticsFragment
import com.brasaza.app.enterprise.host.AlarmSteps
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 18: the statistics tab and its charts. */
class StatisticsTest : AppTest() {

    /** 统计 on the bottom bar. */
    private fun statisticsTab(main: MainActivity): View {
        Host.tapText(main.findViewById(R.id.main_tab_layout), "统计")
        // The statistics page is pager index 3, so this also confirms that the tap moved the
        // pager.
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        return AlarmSteps.page<StatisticsFragment>(main)
    }

    private fun all(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** What the chart of the fragment [T] shows: its entries as "label=value" (pie) or values (bars). */
    private inline fun <reified T : Fragment> chart(main: MainActivity): List<String> {
        val view = all(main.supportFragmentManager).first { it is T }.requireView()
        // Takes whichever of the pie or bar chart the fragment holds; a fragment with neither
        // fails on the cast.
        val chart = (view.findViewById<View>(R.id.pie_chart) ?: view.findViewById(R.id.bar_chart)) as Chart<*>
        // A chart without data yields an empty list, while single() requires exactly one data set.
        val set = chart.data?.dataSets?.single() ?: return emptyList()
        return (0 until set.entryCount).map { set.getEntryForIndex(it) }
            .map { if (it is PieEntry) "${it.label}=${it.value.toInt()}" else "${it.y.toInt()}" }
    }

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun statisticsShowsVehiclesPieAndAlarmCharts() {
        val main = Host.mainScreen()
        val page = statisticsTab(main)
        // The first load, of the default window (30 日).
        assertTrue(Host.waitFor { text(page, R.id.tv_alarm_num).startsWith("报警总数：33条") })
        assertEquals("30日", text(page, R.id.tv_date))
        assertEquals("10 辆", text(page, R.id.tv_vehicles))
        assertEquals("3 辆", text(page, R.id.tv_focus))
        assertEquals("报警总数：33条    待处理报警：17条  ", text(page, R.id.tv_alarm_num))
        assertEquals(listOf("在线车辆数=7", "离线车辆数=3"), chart<VehicleStatisticsFragment>(main))
        assertEquals(listOf("拆除报警 5=5", "驶出围栏报警 3=3", "驶入围栏报警 2=2", "超速报警 6=6", "停车报警 7=7", "行驶报警 5=5", "低电量报警 5=5"),
            chart<AlarmTypeFragment>(main))
        val hours = chart<AlarmTrendFragment>(main).map { it.toInt() }
        assertEquals(24, hours.size)
        // The 24 bar values must add up to the 33 alarms shown in the label.
        assertEquals(33, hours.sum())
    }

    @Test
    fun aPickedWindowReloadsAndLookDetailShowsItsAlarms() {
        val main = Host.mainScreen()
        val page = statisticsTab(main)
        assertTrue(Host.waitFor { text(page, R.id.tv_vehicles) == "10 辆" })
        Host.tap(page.findViewById(R.id.tv_date))
        AlarmSteps.pick("3日")
        assertTrue(Host.waitFor { text(page, R.id.tv_alarm_num) == "报警总数：15条    待处理报警：10条  " })
        assertEquals("3日", text(page, R.id.tv_date))
        // Each pie string carries its count after "=", so summing substringAfter("=") gives the
        // total, here 15, the same as the label.
        assertEquals(15, chart<AlarmTypeFragment>(main).sumOf { it.substringAfter("=").toInt() })
        assertEquals(15, chart<AlarmTrendFragment>(main).sumOf { it.toInt() })

        // 查看详情: the 报警 tab with the alarms of those 3 days (7 by default).
        val alarms = AlarmSteps.page<AlarmFragment>(main)
        // Waiting for the first-load count of 23 means that the later 15 comes from the detail
        // link, not from the first load.
        assertTrue(Host.waitFor { Host.visibleText(main).contains("全部(23)") })
        Host.tap(page.findViewById(R.id.tv_look_detail))
        // Index 2 is the alarm page of the pager.
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertTrue(Host.waitFor { listOf("全部(15)", "严重报警(6)", "普通报警(9)").all { it in Host.visibleText(main) } })
        assertTrue(alarms.isShown)
    }
}
