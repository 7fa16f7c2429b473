/*
 * Drives the dialog screen through its static launch helper and checks what its dialog shows and
 * how its buttons, back and outside taps behave. launch installs the sure and cancel callbacks
 * before it starts the screen, so every callback call is recorded in sure and cancels. The dialog
 * and text helpers read the most recently shown dialog's window, so they point at this screen's
 * dialog only while no other dialog has been shown since.
 */
package com.brasaza.app.enterprise.push

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.zenmenia.wl.versionupdate.DialogThemeActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Job 20: the dialog screen, launched as its callers do. */
class DialogThemeTest : AppTest() {
    private val sure = mutableListOf<Activity>()
    private var cancels = 0

    /**
     * texts[0] and texts[1] are required by plain indexing, while the third and fourth fall back
     * to null through getOrNull; the second test relies on this to leave both button texts at
     * their defaults.
     */
    private fun launch(vararg texts: String?): DialogThemeActivity {
        DialogThemeActivity.onSureClick = { sure += it }
        DialogThemeActivity.onCancelClick = { cancels++ }
        DialogThemeActivity.launch(RuntimeEnvironment.getApplication(), texts[0], texts[1], texts.getOrNull(2), texts.getOrNull(3))
        return Host.waitForScreen(DialogThemeActivity::class.java)
    }

    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun text(id: Int) = dialog().findViewById<TextView>(id).text.toString()

    /** A tap outside the dialog, on the dialog's window and on the screen's. */
    private fun touchOutside(screen: Activity) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The point (-50, -50) lies outside the decor view's bounds. It is sent to both the
            // dialog window and the activity, so the test covers whichever of the two would close
            // on an outside touch.
            dialog().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -50f, -50f, 0))
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -50f, -50f, 0))
        }
        Host.idle()
    }

    @Test
    fun showsTheTextsAndSureRunsOnceWithTheScreen() {
        val screen = launch("发现新版本", "修复了一些问题", "以后再说", "立即更新")
        assertEquals(listOf("发现新版本", "修复了一些问题", "以后再说", "立即更新"), listOf(R.id.title, R.id.tv_message, R.id.tv_cancel, R.id.tv_sure).map { text(it) })
        Host.tap(dialog().findViewById(R.id.tv_sure))
        assertEquals(listOf<Activity>(screen), sure)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun defaultsBackAndOutsideDoNothingAndCancelRunsOnlyOnce() {
        val screen = launch("提示", "确定退出？")
        assertEquals(listOf("取消", "确定"), listOf(text(R.id.tv_cancel), text(R.id.tv_sure)))
        screen.onBackPressed()
        ShadowDialog.getLatestDialog().onBackPressed()
        touchOutside(screen)
        assertFalse(screen.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val cancel = dialog().findViewById<View>(R.id.tv_cancel)
        Host.tap(cancel)
        // The direct performClick on the same view is a second cancel, and the count must still be
        // 1 afterwards.
        cancel.performClick()
        assertEquals(1, cancels)
        assertTrue(sure.isEmpty())
        assertTrue(screen.isFinishing)
    }
}
