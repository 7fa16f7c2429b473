/*
 * Covers a vehicle's alarm settings: three alarm switches and a list of electronic fences, reached
 * from the detail of vehicle 1. settings() waits for the detail to show its address and for the
 * fence list to fill before handing the screen over. reopen() finishes the screen and opens a
 * fresh one from the detail below, so checks made after it read what the server saved rather than
 * what is in memory. Each change is confirmed by its toast, and each switch-off or deletion goes
 * through a confirmation dialog first.
 */
package com.brasaza.app.enterprise.alarm

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.bizalarm.activity.AlarmSettingActivity
import com.brasaza.app.enterprise.bizalarm.activity.FencingActivity
import com.brasaza.app.enterprise.bizalarm.adapter.FencingAdapter
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.host.AlarmSteps
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 17: a vehicle's alarm switches and electronic fences. */
class AlarmSettingTest : AppTest() {

    /** 报警设置 on the detail of 京A12345 (its device at 39.9087, 116.3975). */
    private fun settings(): AlarmSettingActivity {
        // The main screen comes first; the detail is then routed to by vehicle id 1.
        Host.mainScreen()
        ARouterHelper.toVehicleDetailActivity(1)
        val detail = Host.waitForScreen(VehicleDetailActivity::class.java)
        // The address text shows that the detail has loaded before its button is tapped.
        assertTrue(Host.waitFor { Host.visibleText(detail).contains("北京市东城区东华门大街18号(东华门派出所附近)") })
        Host.tap(detail.findViewById(R.id.btn_alarm_setting))
        val screen = Host.waitForScreen(AlarmSettingActivity::class.java)
        assertTrue(Host.waitFor { fences(screen).isNotEmpty() })
        return screen
    }

    /**
     * item is the id of one setting row; each row holds its own switch_open_close, so the switch
     * is looked up inside that row.
     */
    private fun switch(screen: AlarmSettingActivity, item: Int): CompoundButton =
        screen.findViewById<View>(item).findViewById(R.id.switch_open_close)

    /**
     * Reads names from the adapter's data rather than from the views, so rows that are off screen
     * count too.
     */
    private fun fences(screen: AlarmSettingActivity) =
        (screen.findViewById<RecyclerView>(R.id.recycler_view).adapter as FencingAdapter).data.map { it.fence_name }

    /**
     * getChildAt(0) is the first row laid out, which is the first fence only while the list is
     * scrolled to the top.
     */
    private fun fenceRow(screen: AlarmSettingActivity): View = screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0)

    /** The screen again, as the server now has it. */
    private fun reopen(screen: AlarmSettingActivity): AlarmSettingActivity {
        // Finishing this screen uncovers the detail screen that the next line waits for.
        screen.finish()
        Host.tap(Host.waitForScreen(VehicleDetailActivity::class.java).findViewById(R.id.btn_alarm_setting))
        val again = Host.waitForScreen(AlarmSettingActivity::class.java)
        assertTrue(Host.waitFor { fences(again).isNotEmpty() })
        return again
    }

    @Test
    fun switchesAndFencesAreSavedOnTheServer() {
        val screen = settings()
        // To begin with, the removal alarm is on, the stop alarm off and the driving alarm on.
        assertEquals(listOf(true, false, true), listOf(R.id.item_alarm_remove, R.id.item_alarm_stop, R.id.item_alarm_drive).map { switch(screen, it).isChecked })
        assertEquals(listOf("国贸商圈", "公司停车场"), fences(screen))
        // Turning a switch on saves at once, with no dialog.
        assertEquals("修改成功", Host.toastAfter { AlarmSteps.touch(switch(screen, R.id.item_alarm_stop)) })
        assertTrue(switch(screen, R.id.item_alarm_stop).isChecked)

        // A new fence: a circle around the device, 500 m once the map has settled.
        Host.tap(screen.findViewById(R.id.iv_add_fencing))
        val add = Host.waitForScreen(FencingActivity::class.java)
        // The map needs this second to settle before the default 0.5km radius shows.
        Host.later(1000)
        assertTrue(Host.visibleText(add).containsAll(listOf("0.5km", "驶入提醒", "驶出提醒")))
        assertEquals("新建电子围栏成功", Host.toastAfter { Host.tap(add.findViewById(R.id.tv_sure)) })
        // After its success toast, the fence screen closes itself.
        Host.later(1200)
        assertTrue(add.isFinishing)
        // The new fence is appended at the end and named after the device's address.
        assertTrue(Host.waitFor { fences(screen) == listOf("国贸商圈", "公司停车场", "北京市东城区东华门大街18号(东华门派出所附近)") })

        Host.tap(fenceRow(screen).findViewById(R.id.tv_edit))
        val edit = Host.waitForScreen(FencingActivity::class.java)
        Host.later(1000)
        // The first fence, 国贸商圈, opens with a radius of 1.0km.
        assertTrue(Host.visibleText(edit).contains("1.0km"))
        assertEquals("编辑电子围栏成功", Host.toastAfter { Host.tap(edit.findViewById(R.id.tv_sure)) })

        // A fresh screen still shows the stop alarm on and three fences, so both were saved on the
        // server.
        val again = reopen(screen)
        assertTrue(switch(again, R.id.item_alarm_stop).isChecked)
        assertEquals(3, fences(again).size)
    }

    @Test
    fun turningOffAsksFirstAndDeletingOnlyAfterConfirming() {
        val screen = settings()
        // Turning the removal alarm off asks; 取消 keeps it on, on the server too.
        AlarmSteps.touch(switch(screen, R.id.item_alarm_remove))
        assertEquals("确认是否关闭拆除报警?", AlarmSteps.dialogText()[1])
        Host.answerDialog(DialogInterface.BUTTON_NEGATIVE)
        // The first fence's 驶出 switch: 取消 keeps it on, in what is saved next too.
        AlarmSteps.touch(fenceRow(screen).findViewById(R.id.switch_drive_out))
        assertEquals("确认是否关闭驶出提醒?", AlarmSteps.dialogText()[1])
        Host.answerDialog(DialogInterface.BUTTON_NEGATIVE)
        // Its 驶入 switch: off after 确认, saved at once.
        AlarmSteps.touch(fenceRow(screen).findViewById(R.id.switch_drive_in))
        assertEquals("确认是否关闭驶入提醒?", AlarmSteps.dialogText()[1])
        assertEquals("操作成功", Host.toastAfter { Host.answerDialog(DialogInterface.BUTTON_POSITIVE) })

        Host.tap(fenceRow(screen).findViewById(R.id.tv_delete))
        assertEquals("确认是否删除该电子围栏?", AlarmSteps.dialogText()[1])
        Host.answerDialog(DialogInterface.BUTTON_NEGATIVE)
        // This is a var because the screen is reopened twice in this test.
        var again = reopen(screen)
        assertTrue(switch(again, R.id.item_alarm_remove).isChecked)
        assertEquals(listOf("国贸商圈", "公司停车场"), fences(again))
        // On the fresh screen, 驶入 stays off after 确认 while 驶出 stays on after 取消.
        assertFalse(fenceRow(again).findViewById<CompoundButton>(R.id.switch_drive_in).isChecked)
        assertTrue(fenceRow(again).findViewById<CompoundButton>(R.id.switch_drive_out).isChecked)

        Host.tap(fenceRow(again).findViewById(R.id.tv_delete))
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE)
        // Only the confirmed deletion removes 国贸商圈.
        assertTrue(Host.waitFor { fences(again) == listOf("公司停车场") })

        // A fence under 500 m is refused before anything is sent.
        Host.tap(again.findViewById(R.id.iv_add_fencing))
        val add = Host.waitForScreen(FencingActivity::class.java)
        Host.later(1000)
        Host.tap(add.findViewById(R.id.iv_fencing_add))
        Host.tap(add.findViewById(R.id.tv_sure))
        // The radius check answers with a dialog, not a toast.
        assertEquals("电子围栏半径不能低于500米", AlarmSteps.dialogText()[1])
        add.finish()
        // After reopening, one fence is still listed, so the refused fence never reached the
        // server.
        again = reopen(again)
        assertEquals(listOf("公司停车场"), fences(again))
    }
}
