/*
 * Tests sharing a vehicle's position between users. detail sets the device location, logs in and
 * opens a vehicle's detail, and pickPeople opens the person picker from that detail. Other users
 * act through plain API calls made with their own tickets, via Host.apiCall and
 * VehicleSteps.apiGet. EventConstant.currentShareId holds the app's current share room, and the
 * tests read it to address that room in the other users' requests. inviteDialog and
 * inviteDialogsShown find the invite dialog among the dialogs the shadow has recorded.
 */
package com.brasaza.app.enterprise.share

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import android.widget.TextView

import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.SelectSharePersonActivity
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.commonbase.ActivityManager
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.VehicleSteps
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.amap.api.maps.model.LatLng

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Job 13: sharing a vehicle's position. */
class ShareTest : AppTest() {

    private fun detail(login: String, vehicleId: Int): VehicleDetailActivity {
        // The location is set before logging in, so the main screen and the detail start with a
        // fix at 39.91, 116.40.
        Host.locate(39.91, 116.40)
        Host.mainScreen(login)
        ARouterHelper.toVehicleDetailActivity(vehicleId)
        return Host.waitForScreen(VehicleDetailActivity::class.java)
    }

    private fun panel(screen: VehicleDetailActivity): String? =
        screen.findViewById<TextView>(R.id.tv_share_count).takeIf { it.isShown }?.text?.toString()

    private fun pickPeople(screen: VehicleDetailActivity): SelectSharePersonActivity {
        Host.tap(screen.findViewById(R.id.btn_share_position))
        val pick = Host.waitForScreen(SelectSharePersonActivity::class.java)
        // Waits for the initiator line to appear before any person is tapped.
        check(Host.waitFor { Host.visibleText(pick).contains("发起人: 管理员") })
        return pick
    }

    private fun inviteDialog(): DialogInterface {
        // Polls for up to 12000 ms, since the invite arrives only through the app's own polling.
        // The == true turns a missing dialog into false.
        check(Host.waitFor(12000) { ShadowDialog.getLatestDialog()?.let { it.isShowing && Host.visibleText(it.window!!.decorView).contains("共享邀请") } == true })
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Counts shown alert dialogs whose title is the invite title; tests use it to assert that
     * exactly one invite dialog appeared.
     */
    private fun inviteDialogsShown() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .count { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == "共享邀请" }

    /**
     * Created on first use, and only by tests that need the admin's second phone.
     */
    private val admin by lazy { VehicleSteps.ticketOf("admin") }

    /** The admin's other phone shares vehicle [vehicleId] with zhangsan. */
    private fun adminInvitesZhangsan(vehicleId: Int) =
        check(Host.apiCall("POST", "/api/risk-api/v1/app_share_create", "{\"app_share_user_id\":[10002],\"vehicle_id\":\"$vehicleId\",\"latitude\":39.93,\"longitude\":116.42}", admin) == 200)

    @Test
    fun pickedPeopleMakeARoomWhoseMembersShowOnTheDetailUntilItEnds() {
        val screen = detail("admin", 1)
        val pick = pickPeople(screen)
        Host.tapText(pick.window.decorView, "张三")
        assertEquals("共享邀请已发送", Host.toastAfter { Host.tap(pick.findViewById(R.id.tv_title_bar_right)) })
        Host.returnTo(screen, pick)
        assertTrue(Host.waitFor { panel(screen) == "共享人数:   1人" })

        // zhangsan joins from his phone, where he stands.
        val zhangsan = VehicleSteps.ticketOf("zhangsan")
        // The share id comes from the app's current share, so zhangsan joins the room the picker
        // has just created.
        Host.apiCall("POST", "/api/risk-api/v1/app_share_add", "{\"share_id\":\"${EventConstant.currentShareId}\",\"latitude\":39.92,\"longitude\":116.41}", zhangsan)
        assertTrue(Host.waitFor { panel(screen) == "共享人数:   2人" })
        // Runs 15 seconds of main-looper tasks, so the detail's reload brings in zhangsan's
        // position for the map marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)) // the detail reloads
        assertTrue(Host.waitFor { screen.mapFragment!!.mMap!!.markers.any { it.position == LatLng(39.92, 116.41) } })

        Host.tap(screen.findViewById(R.id.tv_end_share))
        assertEquals("已退出共享", Host.toastAfter { Host.answerDialog(DialogInterface.BUTTON_POSITIVE) })
        // After leaving, the panel is hidden, the current share id is cleared and zhangsan's
        // marker is gone from the map.
        assertNull(panel(screen))
        assertNull(EventConstant.currentShareId)
        assertFalse(screen.mapFragment!!.mMap!!.markers.any { it.position == LatLng(39.92, 116.41) })
    }

    @Test
    fun noneOrMoreThanMaxPickedIsRefused() {
        val pick = pickPeople(detail("admin", 1))
        assertEquals("至少选择一人", Host.toastAfter { Host.tap(pick.findViewById(R.id.tv_title_bar_right)) })
        // Three picks bring the count to 4/4, so a fourth name is refused with a toast and the
        // count stays unchanged.
        for (name in listOf("张三", "李四", "王五")) Host.tapText(pick.window.decorView, name)
        assertTrue(Host.visibleText(pick).contains("选择共享人(4/4)"))
        assertEquals("共享最多选择4人", Host.toastAfter { Host.tapText(pick.window.decorView, "赵六") })
        assertTrue(Host.visibleText(pick).contains("选择共享人(4/4)"))
        assertFalse(pick.isFinishing)
    }

    @Test
    fun anAcceptedInviteJoinsOpensTheVehicleAndUploadsMyPositionEachTick() {
        Host.locate(39.91, 116.40)
        Host.mainScreen("zhangsan")
        adminInvitesZhangsan(1)
        inviteDialog()
        assertTrue(Host.visibleText(ShadowDialog.getLatestDialog().window!!.decorView).contains("管理员邀请您共享车辆京A12345的位置"))
        assertEquals("已加入共享", Host.toastAfter { Host.answerDialog(DialogInterface.BUTTON_POSITIVE) })
        val screen = Host.waitForScreen(VehicleDetailActivity::class.java)
        assertEquals(1, screen.vehicleId)
        assertTrue(Host.waitFor { panel(screen) == "共享人数:   2人" })

        // Walking on: the next tick sends the new position.
        Host.locate(39.95, 116.45)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The expected values come from the app's own current location after the tick, not from
        // the coordinates passed to locate.
        val here = AMapHelper.getCurrentLocation()!!
        // Reads the room's members as the admin would, and picks zhangsan's entry by user id
        // 10002.
        fun mine() = VehicleSteps.apiGet("/api/risk-api/v1/app_share_detail?share_id=${EventConstant.currentShareId}", admin)
            .asJsonArray.map { it.asJsonObject }.first { it["user_id"].asString == "10002" }
        // The 12000 ms wait allows the upload to come on a later tick.
        assertTrue(Host.waitFor(12000) { mine()["latitude"].asDouble == here.latitude && mine()["longitude"].asDouble == here.longitude })
        // Only one invite dialog was shown, so accepting did not bring up a second one.
        assertEquals(1, inviteDialogsShown())
    }

    @Test
    fun aRejectedInviteLeavesTheRoomAndOpensNothing() {
        Host.locate(39.91, 116.40)
        val main = Host.mainScreen("zhangsan")
        // An invite read while no screen is in front, as between two screens, has nowhere to show;
        // the next invite still shows.
        ActivityManager.currentActivity = null
        adminInvitesZhangsan(2)
        // The second poll from here on was asked after the invite was made, and has read it.
        val polls = AtomicInteger()
        // Counts the app's invitation polls from this point on.
        Host.onAppRequest = { if (it.path().endsWith("/share_invitation_message")) polls.incrementAndGet() }
        check(Host.waitFor(15000) { polls.get() >= 2 })
        // A short further wait before the current activity is restored, so the poll that read the
        // first invite is done while no screen is current.
        Host.waitFor(500) { false }
        // With the main screen current again, the second invite has a screen to show on.
        ActivityManager.currentActivity = WeakReference(main)
        adminInvitesZhangsan(1)
        inviteDialog()
        Host.answerDialog(DialogInterface.BUTTON_NEGATIVE)
        // Reads the admin's current room id, so that room can be checked after the refusal.
        val shareId = VehicleSteps.apiGet("/api/risk-api/v1/app_share_room_id", admin).asJsonObject["share_id"].asString
        assertTrue(Host.waitFor {
            // The room must come to report a select_count of 1 once zhangsan has declined.
            VehicleSteps.apiGet("/api/risk-api/v1/app_share_list?share_id=$shareId", admin).asJsonObject["select_count"].asInt == 1
        })
        Host.waitFor(6000) { false } // a tick or so later
        assertNull(EventConstant.currentShareId)
        assertTrue(Host.screens().none { it is VehicleDetailActivity })
        // Only one invite dialog ever showed, so the invite read while no screen was current did
        // not show later.
        assertEquals(1, inviteDialogsShown())
    }
}
