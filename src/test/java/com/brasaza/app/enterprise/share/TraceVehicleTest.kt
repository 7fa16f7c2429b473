/*
 * Tests the vehicle search list reached from the home screen's search item, which traceList opens
 * after logging in. The first test checks the group tabs and their counts, paging of the first
 * list, filtering by search, and opening a row's detail. The second checks the title-bar button:
 * it opens the detail of the vehicle in the current share, or says there is none.
 */
package com.brasaza.app.enterprise.share

import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.activity.TraceVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.bizvehicle.fragment.TraceVehicleListFragment
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.fragment.TraceVehicleFragment
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.VehicleSteps
import com.flyco.tablayout.SlidingTabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 14: the vehicle search list (寻车列表). */
class TraceVehicleTest : AppTest() {

    private fun traceList(login: String): TraceVehicleActivity {
        val main = Host.mainScreen(login)
        Host.tap(main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView().findViewById(R.id.item_vehicle_search))
        return Host.waitForScreen(TraceVehicleActivity::class.java)
    }

    @Test
    fun groupTabsPageSearchAndOpenTheDetail() {
        val screen = traceList("zhangsan")
        val tab = screen.supportFragmentManager.fragments.first { it is TraceVehicleFragment }
        val tabs = tab.requireView().findViewById<SlidingTabLayout>(R.id.tab_layout)
        // The tab titles carry per-group totals. The first list then holds 10 of its 11 rows, and
        // scrolling to the end loads the 11th, 京L20013.
        VehicleSteps.waitForTabs(tabs, "全部(11)", "公共组(6)", "私有组(5)")
        // With the TraceVehicleFragment as parent, pages reads its child fragments, and the first
        // of them is taken as the list of the first tab.
        val all = VehicleSteps.pages<TraceVehicleListFragment>(screen, tab).first()
        assertEquals(10, VehicleSteps.rows(all, R.id.tv_vehicle_num).size)
        VehicleSteps.scrollToEnd(all)
        assertEquals("京L20013", VehicleSteps.rows(all, R.id.tv_vehicle_num).last())
        assertEquals(11, VehicleSteps.rows(all, R.id.tv_vehicle_num).size)

        // The search refilters the lists, and the counts in every tab title follow the filter,
        // from 11 down to 3 in the first tab.
        VehicleSteps.search(tab.requireView(), "京L")
        VehicleSteps.waitForTabs(tabs, "全部(3)", "公共组(2)", "私有组(1)")
        Host.tapText(all.requireView(), "京L20012")
        // Tapping the row by its plate opens the detail of vehicle 12.
        assertEquals(12, Host.waitForScreen(VehicleDetailActivity::class.java).vehicleId)
    }

    @Test
    fun sharedVehicleOpensTheCurrentShareOrSaysThereIsNone() {
        val screen = traceList("admin")
        Host.tap(screen.findViewById(R.id.tv_title_bar_right))
        val none = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(Host.visibleText(none.window!!.decorView).contains("您目前无正在共享车辆"))
        none.dismiss()

        // The admin shares vehicle 8 from another phone; the app learns of the room on its next poll.
        Host.apiCall("POST", "/api/risk-api/v1/app_share_create", "{\"app_share_user_id\":[10002],\"vehicle_id\":\"8\"}")
        // Polls for up to 12000 ms until the app's poll has set the current share id, so the
        // second tap finds the room.
        assertTrue(Host.waitFor(12000) { EventConstant.currentShareId != null })
        Host.tap(screen.findViewById(R.id.tv_title_bar_right))
        assertEquals(8, Host.waitForScreen(VehicleDetailActivity::class.java).vehicleId)
    }
}
