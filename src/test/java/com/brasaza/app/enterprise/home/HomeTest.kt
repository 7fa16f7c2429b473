/*
 * Checks the home page of the main screen: each item shows a number in its tv_num, each tap opens
 * that item's screen, and the numbers reload after the refresh event and on coming back to the
 * home tab. count reads the tv_num inside the view of the given item. The server's data is changed
 * directly with Host.apiCall, so the app only sees a change through one of those reloads.
 */
package com.brasaza.app.enterprise.home

import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cn.jpush.android.api.JPushInterface

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.activity.TraceVehicleActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.activity.MsgActivity
import com.brasaza.app.enterprise.bizaccount.activity.MyInfoActivity
import com.brasaza.app.enterprise.bizaccount.other.AccountStatusInstance
import com.brasaza.app.enterprise.bizalarm.activity.NotDealAlarmActivity
import com.brasaza.app.enterprise.bizvehicle.activity.OfflineVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.activity.OnlineVehicleActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 1's logged-in branch and job 6, the home page. */
class HomeTest : AppTest() {

    private fun home(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()

    private fun count(home: View, item: Int): String =
        home.findViewById<View>(item).findViewById<TextView>(R.id.tv_num).text.toString()

    @Test
    fun anAcceptedTicketLoadsTheUserBindsPushAndOpensMain() {
        Host.mainScreen()
        assertEquals("管理员", AccountStatusInstance.userInfo.name)
        assertTrue(Host.waitFor { JPushInterface.getAlias() == "10001" })
    }

    @Test
    fun homeShowsTheCountsAndEachItemOpensItsScreen() {
        val main = Host.mainScreen()
        val home = home(main)
        // The counts arrive after the page is shown, so the test waits until the message count
        // appears.
        assertTrue(Host.waitFor { count(home, R.id.item_msg) == "15" })
        assertEquals(listOf("7", "3", "19", "8"),
            listOf(R.id.item_online, R.id.item_offline, R.id.item_not_deal_alarm, R.id.item_vehicle_search).map { count(home, it) })
        for ((item, screen) in listOf(
            R.id.item_online to OnlineVehicleActivity::class.java,
            R.id.item_offline to OfflineVehicleActivity::class.java,
            R.id.item_not_deal_alarm to NotDealAlarmActivity::class.java,
            R.id.item_vehicle_search to TraceVehicleActivity::class.java,
            R.id.item_msg to MsgActivity::class.java,
            R.id.item_my_info to MyInfoActivity::class.java
        )) {
            Host.tap(home.findViewById(item))
            // Each opened screen is finished so that home is on top again for the next tap.
            Host.waitForScreen(screen).finish()
        }
    }

    @Test
    fun countsRefreshOnThePushEventAndOnTheHomeTab() {
        val main = Host.mainScreen()
        val home = home(main)
        assertTrue(Host.waitFor { count(home, R.id.item_msg) == "15" && count(home, R.id.item_not_deal_alarm) == "19" })
        // Changes made on another device show after a push, and after coming back to the home tab.
        Host.apiCall("PUT", "/api/risk-api/v1/alarm_message/read", "{}")
        EventBus.getDefault().post(EventConstant.REFRESH_MSG_COUNT)
        assertTrue(Host.waitFor { count(home, R.id.item_msg) == "0" })
        // Handling alarm 1 on the server takes the not-dealt count from 19 to 18, but only once
        // home reloads.
        Host.apiCall("PATCH", "/api/risk-api/api/alarm_management/alarm_message/1", "{\"result\":\"已处理\"}")
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        // Visits tabs 1, 2 and 3, then returns to 0; the return to the home tab is what reloads
        // the count.
        for (page in listOf(1, 2, 3, 0)) {
            Host.tap(tabs.getTabAt(page)!!.view)
            assertEquals(page, pager.currentItem)
        }
        assertTrue(Host.waitFor { count(home, R.id.item_not_deal_alarm) == "18" })
    }
}
