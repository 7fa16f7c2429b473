/*
 * Drives the alarm screens end to end through the Host helpers: the 报警 tab of the main screen with
 * its three list tabs, the filter screen, the not-dealt screen opened from home, and one vehicle's
 * alarms of today. The tests read the tab titles from the visible text, the rows through
 * AlarmSteps.rows, and the paged data straight from AlarmListAdapter. They change server data
 * behind the app's back with Host.apiCall. The first test holds the app's requests in
 * Host.onAppRequest so that a page load and a pull-to-refresh overlap in a fixed order.
 */
package com.brasaza.app.enterprise.alarm

import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.bizalarm.activity.AlarmFilterActivity
import com.brasaza.app.enterprise.bizalarm.activity.NotDealAlarmActivity
import com.brasaza.app.enterprise.bizalarm.activity.TodayAlarmActivity
import com.brasaza.app.enterprise.bizalarm.adapter.AlarmListAdapter
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmListFragment
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.fragment.AlarmFragment
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.host.AlarmSteps
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Job 15: the alarm lists (报警 tab, not-dealt alarms, a vehicle's alarms of today) and the filter. */
class AlarmListTest : AppTest() {

    /**
     * Taps the tab by its label, then hands back the AlarmFragment's view, which titles and the
     * filter button are looked up in.
     */
    private fun alarmTab(main: MainActivity): View {
        Host.tapText(main.window.decorView, "报警")
        return AlarmSteps.page<AlarmFragment>(main)
    }

    /**
     * Polls the whole main screen's visible text joined by spaces, not just the page. The cast
     * means this only works for pages hosted in MainActivity.
     */
    private fun titles(page: View, expected: String): Boolean =
        Host.waitFor { Host.visibleText(page.context as MainActivity).joinToString(" ").contains(expected) }

    /**
     * The child AlarmListFragments come back in the child manager's order: index 0 is 全部, and the
     * destructuring below takes all, serious and normal in that order. first throws if the alarm
     * tab has not been created yet.
     */
    private fun lists(main: MainActivity): List<RecyclerView> =
        main.supportFragmentManager.fragments.first { it is AlarmFragment }.childFragmentManager.fragments
            .filterIsInstance<AlarmListFragment>().map { it.requireView().findViewById(R.id.recycler_view) }

    /** The date [daysBack] days before today as the date picker's three wheels show it. */
    private fun day(daysBack: Int): Array<String> = Calendar.getInstance().run {
        // Calendar carries the step back across month and year ends. Calendar.MONTH counts from 0,
        // hence the +1, and %02d pads single digits, so the fifth becomes 05.
        add(Calendar.DAY_OF_MONTH, -daysBack)
        arrayOf("${get(Calendar.YEAR)}", "%02d".format(get(Calendar.MONTH) + 1), "%02d".format(get(Calendar.DAY_OF_MONTH)))
    }

    @Test
    fun alarmTabCountsPagesRefreshesAndSearches() {
        val main = Host.mainScreen()
        val page = alarmTab(main)
        // The last 7 days by default.
        assertTrue(titles(page, "全部(23) 严重报警(9) 普通报警(14)"))
        val all = lists(main)[0]
        val adapter = all.adapter as AlarmListAdapter
        // The server pages by 10, so 23 alarms arrive as 10, then 10, then 3, as checked further
        // down.
        assertEquals(10, adapter.data.size)
        val firstPage = adapter.data.map { it.id }

        // A pull while the next page is on its way, whose answer comes first: that late page is
        // dropped, not shown as the first page.
        val nextPageAsked = CountDownLatch(1)
        // The three latches order two requests. Page 2 is held until the pull has happened, then
        // marked as let out. The pull's page 1 waits for that and a further 300 ms, so the stale
        // page 2 answer lands first. Each wait has a 10 s limit so a request that never comes
        // cannot hang the test.
        val pulled = CountDownLatch(1)
        val nextPageOut = CountDownLatch(1)
        Host.onAppRequest = {
            if (it.path().endsWith("/alarm_message")) when (it.query("page_no")) {
                "2" -> { nextPageAsked.countDown(); pulled.await(10, TimeUnit.SECONDS); nextPageOut.countDown() }
                "1" -> { nextPageOut.await(10, TimeUnit.SECONDS); Thread.sleep(300) }
            }
        }
        // Scrolling to the last row is what starts loading page 2.
        all.scrollToPosition(adapter.itemCount - 1)
        assertTrue(Host.waitFor { nextPageAsked.count == 0L })
        // This pull happens while the page 2 request is still held in onAppRequest.
        Host.pull(all.parent as SwipeRefreshLayout)
        pulled.countDown()
        // Waits until every tab has finished refreshing, then lets 500 ms pass, since the
        // condition is never true, for any late page to land.
        assertTrue(Host.waitFor { lists(main).none { (it.parent as SwipeRefreshLayout).isRefreshing } })
        Host.waitFor(500) { false }
        // Clears the hook so that later requests are no longer held.
        Host.onAppRequest = {}
        // At the bottom still, the list may go on to the next page; it is the first page that leads.
        assertEquals(firstPage, adapter.data.map { it.id }.take(10))
        // If a late page were appended next to a fresh one, the same id would appear twice.
        assertEquals(adapter.data.size, adapter.data.map { it.id }.distinct().size)

        all.scrollToPosition(adapter.itemCount - 1)
        assertTrue(Host.waitFor { adapter.data.size == 20 })
        all.scrollToPosition(adapter.itemCount - 1)
        assertTrue(Host.waitFor { adapter.data.size == 23 })

        // Another device handles the newest alarm; a pull shows it.
        all.scrollToPosition(0)
        // Marks the newest alarm as handled directly on the server. The app only learns of it
        // through the pull below.
        Host.apiCall("PATCH", "/api/risk-api/api/alarm_management/alarm_message/${adapter.data[0].id}", "{\"result\":\"已联系车主\"}")
        Host.pull(all.parent as SwipeRefreshLayout)
        assertTrue(Host.waitFor { AlarmSteps.rows(all).firstOrNull()?.contains("已处理") == true })
        // A pull reloads every tab: the search below waits for all of them.
        assertTrue(Host.waitFor { lists(main).none { (it.parent as SwipeRefreshLayout).isRefreshing } })

        // Searching by plate narrows every tab's count, not just the one shown.
        page.findViewById<EditText>(R.id.et_query).setText("京A12345")
        Host.tap(page.findViewById(R.id.tv_right))
        assertTrue(titles(page, "全部(5) 严重报警(2) 普通报警(3)"))
        assertTrue(AlarmSteps.rows(all).all { it.startsWith("京A12345") })
    }

    @Test
    fun theFilterRefusesAReversedRangeAndFiltersEveryTab() {
        val main = Host.mainScreen()
        val page = alarmTab(main)
        assertTrue(titles(page, "全部(23)"))
        Host.tap(page.findViewById(R.id.iv_filter))
        val filter = Host.waitForScreen(AlarmFilterActivity::class.java)
        // By default the filter spans day(6) to day(0), seven days counting today, and offers the
        // 超速 type.
        assertTrue(Host.waitFor { Host.visibleText(filter).containsAll(listOf(day(6).joinToString("-"), day(0).joinToString("-"), "超速")) })

        Host.tap(filter.findViewById(R.id.tv_time_start))
        // A start of today and an end of yesterday is refused by a toast, and the screen stays
        // open.
        AlarmSteps.pick(*day(0))
        Host.tap(filter.findViewById(R.id.tv_time_end))
        AlarmSteps.pick(*day(1))
        assertEquals("起始时间不能大于结束时间", Host.toastAfter { Host.tap(filter.findViewById(R.id.tv_sure)) })
        assertFalse(filter.isFinishing)

        // Today's speeding alarms not dealt with yet: one, a serious one.
        Host.tap(filter.findViewById(R.id.tv_time_end))
        AlarmSteps.pick(*day(0))
        // Together these two taps give today's 超速 alarms that are not dealt with yet.
        Host.tapText(filter.window.decorView, "超速")
        Host.tapText(filter.window.decorView, "已处理")
        Host.tap(filter.findViewById(R.id.tv_sure))
        Host.returnTo(main, filter)
        assertTrue(titles(page, "全部(1) 严重报警(1) 普通报警(0)"))
        val (all, serious, normal) = lists(main)
        // The time part of each row changes from run to run, so only the text before 报警时间 is
        // compared.
        assertEquals(listOf("京A12345 待处理 超速报警"), AlarmSteps.rows(all).map { it.substringBefore(" 报警时间") })
        // The single match is a serious alarm, so the serious tab shows exactly the 全部 rows.
        assertEquals(AlarmSteps.rows(all), AlarmSteps.rows(serious))
        // An empty tab shows a single placeholder row rather than no rows.
        assertEquals(listOf("暂无数据"), AlarmSteps.rows(normal))

        // Unchecking the type clears it: today's alarms of every type not dealt with yet.
        Host.tap(page.findViewById(R.id.iv_filter))
        val again = Host.waitForScreen(AlarmFilterActivity::class.java)
        val grid = again.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Host.waitFor { grid.childCount > 0 })
        Host.later(400) // the filter checks the types it was given once the grid is laid out
        // The reopened filter keeps the earlier choice. single also fails if no checkbox, or more
        // than one, carries the 超速 label.
        assertTrue((0 until grid.childCount).map { grid.getChildAt(it) as CheckBox }.single { it.text == "超速" }.isChecked)
        Host.tapText(again.window.decorView, "超速")
        Host.tap(again.findViewById(R.id.tv_sure))
        Host.returnTo(main, again)
        // With the type cleared, today's not-dealt alarms count 7 in all: 3 serious and 4 normal.
        assertTrue(titles(page, "全部(7) 严重报警(3) 普通报警(4)"))
    }

    @Test
    fun notDealtAlarmsAndAVehiclesAlarmsOfToday() {
        val main = Host.mainScreen()
        Host.tap(AlarmSteps.page<HomeFragment>(main).findViewById(R.id.item_not_deal_alarm))
        val notDealt = Host.waitForScreen(NotDealAlarmActivity::class.java)
        // The not-dealt screen counts 19 alarms, the same figure as the home page's item.
        assertTrue(Host.waitFor { Host.visibleText(notDealt).containsAll(listOf("全部(19)", "严重报警(10)", "普通报警(9)")) })
        // Every row waits for handling, so none shows a status.
        val rows = AlarmSteps.rows(notDealt.supportFragmentManager.fragments.filterIsInstance<AlarmListFragment>()[0]
            .requireView().findViewById(R.id.recycler_view))
        // isNotEmpty keeps the none check from passing on an empty list.
        assertTrue(rows.isNotEmpty() && rows.none { it.contains("待处理") || it.contains("已处理") })
        notDealt.finish()

        // The route opens the detail of vehicle id 1, which is 京A12345.
        ARouterHelper.toVehicleDetailActivity(1)
        val detail = Host.waitForScreen(VehicleDetailActivity::class.java)
        Host.tap(detail.findViewById(R.id.iv_btn_today_alarm))
        val today = Host.waitForScreen(TodayAlarmActivity::class.java)
        val list = today.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Host.waitFor { AlarmSteps.rows(list).size == 3 })
        // split(" ")[2] takes the third word of a row. The first two are the plate and 待处理, as
        // asserted inside the map.
        assertEquals(setOf("超速报警", "停车报警", "驶入围栏报警"), AlarmSteps.rows(list).map {
            assertTrue(it.startsWith("京A12345 待处理"))
            it.split(" ")[2]
        }.toSet())
    }
}
