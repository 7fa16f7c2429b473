/*
 * Checks the vehicle lists. On the 车辆 tab, the tab titles carry the all, offline and online
 * counts, a search narrows all three, and a row opens the detail with its vehicle id. From the
 * home screen, the online list splits vehicles into located and not located, and the offline list
 * searches by a frame-number fragment and shows an empty view when nothing matches. Paging loads
 * ten rows at a time, and a pull-to-refresh goes back to the first ten.
 */
package com.brasaza.app.enterprise.vehicle

import android.view.View

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.bizvehicle.activity.OfflineVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.activity.OnlineVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleListFragment
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.fragment.VehicleFragment
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.VehicleSteps
import com.flyco.tablayout.SlidingTabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 8: the vehicle lists (车辆 tab, online and offline vehicles). */
class VehicleListTest : AppTest() {

    /**
     * Logs in as the given user, admin unless told otherwise, and taps 车辆. first throws if no
     * VehicleFragment is attached.
     */
    private fun vehicleTab(login: String = "admin"): VehicleFragment {
        val main = Host.mainScreen(login)
        Host.tapText(main.window.decorView, "车辆")
        return main.supportFragmentManager.fragments.first { it is VehicleFragment } as VehicleFragment
    }

    private fun tabs(root: View) = root.findViewById<SlidingTabLayout>(R.id.tab_layout)

    /**
     * Reads the plate text of each row in the page, in row order.
     */
    private fun plates(page: VehicleListFragment) = VehicleSteps.rows(page, R.id.tv_vehicle_num)

    @Test
    fun vehicleTabCountsSearchesAndOpensTheDetail() {
        val tab = vehicleTab()
        val tabs = tabs(tab.requireView())
        VehicleSteps.waitForTabs(tabs, "全部(10)", "离线(3)", "在线(7)")
        // The pages come in tab order, so they destructure as all, offline, online.
        val (all, offline, online) = VehicleSteps.pages<VehicleListFragment>(tab.requireActivity(), tab)
        assertEquals(listOf("京N13579", "京Q11223", "京H44556"), plates(offline))
        assertEquals(7, plates(online).size)
        VehicleSteps.search(tab.requireView(), "京A")
        // Only 京A12345 starts with 京A, and it is online, so the counts become 1, 0 and 1.
        VehicleSteps.waitForTabs(tabs, "全部(1)", "离线(0)", "在线(1)")
        assertEquals(listOf("京A12345"), plates(all))
        // An empty search brings back the full counts of 10, 3 and 7.
        VehicleSteps.search(tab.requireView(), "")
        VehicleSteps.waitForTabs(tabs, "全部(10)", "离线(3)", "在线(7)")
        Host.tapText(all.requireView(), "京B67890")
        // The row for 京B67890 must open the detail of vehicle 2.
        assertEquals(2, Host.waitForScreen(VehicleDetailActivity::class.java).vehicleId)
    }

    @Test
    fun onlineTabsSplitByPositionAndOfflineSearchesByVinWithAnEmptyView() {
        val main = Host.mainScreen()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        Host.tap(home.findViewById(R.id.item_online))
        val onlineScreen = Host.waitForScreen(OnlineVehicleActivity::class.java)
        VehicleSteps.waitForTabs(tabs(onlineScreen.window.decorView), "全部(7)", "定位", "未定位")
        // The first page, all, is skipped; six located plus 京C24680 not located make up the seven
        // online vehicles.
        val (_, located, notLocated) = VehicleSteps.pages<VehicleListFragment>(onlineScreen)
        assertTrue(Host.waitFor { plates(located).size == 6 && plates(notLocated) == listOf("京C24680") })
        onlineScreen.finish()

        Host.tap(home.findViewById(R.id.item_offline))
        val offlineScreen = Host.waitForScreen(OfflineVehicleActivity::class.java)
        assertTrue(Host.waitFor { VehicleSteps.title(offlineScreen) == "离线车辆(3)" })
        // single() fails unless the offline screen has exactly one list page.
        val list = VehicleSteps.pages<VehicleListFragment>(offlineScreen).single()
        // 100006 is part of 京Q11223's frame number, so the title count drops from 3 to 1.
        VehicleSteps.search(offlineScreen.window.decorView, "100006")
        assertTrue(Host.waitFor { VehicleSteps.title(offlineScreen) == "离线车辆(1)" })
        assertEquals(listOf("京Q11223"), plates(list))
        VehicleSteps.search(offlineScreen.window.decorView, "NOSUCHCAR")
        assertTrue(Host.waitFor { VehicleSteps.title(offlineScreen) == "离线车辆(0)" })
        // With no match the list shows its 暂无数据 view and the count becomes 0.
        assertTrue(Host.visibleText(offlineScreen).contains("暂无数据"))
    }

    @Test
    fun listsPageToTheLastPageAndRefreshStartsAgain() {
        // zhangsan sees 13 vehicles: ten a page.
        val tab = vehicleTab("zhangsan")
        val tabs = tabs(tab.requireView())
        VehicleSteps.waitForTabs(tabs, "全部(13)", "离线(5)", "在线(8)")
        val all = VehicleSteps.pages<VehicleListFragment>(tab.requireActivity(), tab).first()
        // zhangsan sees 13 vehicles, so the first load holds 10.
        assertEquals(10, plates(all).size)
        VehicleSteps.scrollToEnd(all)
        // Scrolling to the end appends the remaining three after the first ten.
        assertEquals(listOf("京L20011", "京L20012", "京L20013"), plates(all).drop(10))
        VehicleSteps.pullToRefresh(all)
        // A refresh replaces the list with the first page again, 10 rows instead of 13.
        assertTrue(Host.waitFor { plates(all).size == 10 })
    }
}
