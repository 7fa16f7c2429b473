/*
 * Exercises push delivery through the JPush interface in the test host. push builds a broadcast
 * for a given action, with a fixed notification id of 7 and an extra carrying an alarm id.
 * mainWithPush waits for the logged-in main screen to set its alias and resume push. The tests
 * then check three things: a received push reloads the home message count, an opened push leads to
 * the message screen, and after logout the alias is empty and an opened push starts another main
 * screen instead.
 */
package com.brasaza.app.enterprise.push

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.bizaccount.activity.LoginActivity
import com.brasaza.app.enterprise.bizaccount.activity.MsgActivity
import com.brasaza.app.enterprise.bizaccount.activity.MyInfoActivity
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.TrackSteps

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Job 19: push messages. */
class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The action is appended to the fixed intent prefix, for example NOTIFICATION_OPENED. Callers
     * assert the Boolean that deliver returns.
     */
    private fun push(action: String) = JPushInterface.deliver(app, "cn.jpush.android.intent.$action", Bundle().apply {
        putInt("cn.jpush.android.NOTIFICATION_ID", 7)
        putString("cn.jpush.android.EXTRA", "{\"alarmId\":\"9\"}")
    })

    /** The main screen once push has been resumed. */
    private fun mainWithPush(): MainActivity {
        val main = Host.mainScreen()
        // Push must start out stopped. It is expected to be resumed only once the alias reads
        // 10001 and Host.later(3000) has run.
        assertTrue(JPushInterface.isPushStopped(app))
        assertTrue(Host.waitFor { JPushInterface.getAlias() == "10001" })
        Host.later(3000)
        assertFalse(JPushInterface.isPushStopped(app))
        return main
    }

    @Test
    fun aPushReloadsTheMessageCountAndAnOpenedOneShowsTheMessages() {
        val main = mainWithPush()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        val count = { home.findViewById<View>(R.id.item_msg).findViewById<TextView>(R.id.tv_num).text.toString() }
        assertTrue(Host.waitFor { count() == "15" })
        // Marking every alarm message read on the server makes the next reload return zero. The
        // count moving from 15 to 0 therefore shows that the push triggered a reload.
        Host.apiCall("PUT", "/api/risk-api/v1/alarm_message/read", "{}")
        assertTrue(push("NOTIFICATION_RECEIVED"))
        assertTrue(Host.waitFor { count() == "0" })
        val log = ShadowLog.getLogsForTag("JPushReceiver").joinToString("\n") { it.msg }
        // The whole log is the assertion message, so a failure shows what the receiver actually
        // logged for the id and the extra.
        assertTrue(log, log.contains("key:cn.jpush.android.NOTIFICATION_ID, value:7") && log.contains("value: [alarmId - 9]"))
        assertTrue(push("NOTIFICATION_OPENED"))
        Host.waitForScreen(MsgActivity::class.java)
    }

    @Test
    fun afterLogoutTheAliasIsClearedAndAnOpenedPushOpensMain() {
        val main = mainWithPush()
        Host.tap(main.findViewById(R.id.item_my_info))
        Host.tap(Host.waitForScreen(MyInfoActivity::class.java).findViewById(R.id.btn_logout))
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE)
        Host.waitForScreen(LoginActivity::class.java)
        assertTrue(Host.waitFor { JPushInterface.getAlias() == "" })
        assertTrue(push("NOTIFICATION_OPENED"))
        // Main opens; without a ticket its requests then bring the login back.
        assertTrue(Host.waitFor { Host.screens().count { it is MainActivity } == 2 })
        // An opened push after logout must not reach the message screen.
        assertEquals(0, Host.screens().count { it is MsgActivity })
    }
}
