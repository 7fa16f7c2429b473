/*
 * Covers the my-info screen opened from home's 我的 item, and logout. myInfo uses check rather than
 * an assertion for its setup: it waits until the saved session has bound the push alias. The
 * logout test sets two EventConstant statics beforehand so it can see that logout resets them,
 * then logs in again to see the alias bound anew.
 */
package com.brasaza.app.enterprise.bizaccount

import android.content.DialogInterface

import cn.jpush.android.api.JPushInterface

import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.activity.LoginActivity
import com.brasaza.app.enterprise.bizaccount.activity.MyInfoActivity
import com.brasaza.app.enterprise.bizaccount.activity.SetPasswordActivity
import com.brasaza.app.enterprise.bizaccount.fragment.LoginWithPasswordFragment
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 5: my info and logout. */
class MyInfoTest : AppTest() {

    private fun myInfo(): MyInfoActivity {
        // A saved session: the splash loads the user and binds the push alias; 我的 on the home page.
        val main = Host.mainScreen()
        check(Host.waitFor { JPushInterface.getAlias() == "10001" })
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        // A bare R here is this package's R; the home item's id lives in the app's R, so it is
        // named in full.
        Host.tap(home.findViewById(com.brasaza.app.enterprise.R.id.item_my_info))
        return Host.waitForScreen(MyInfoActivity::class.java)
    }

    @Test
    fun showsTheUserAndOpensSetPassword() {
        val screen = myInfo()
        assertTrue(Host.visibleText(screen).contains("管理员"))
        Host.tapText(screen.window.decorView, "修改密码")
        Host.waitForScreen(SetPasswordActivity::class.java)
    }

    @Test
    fun logoutAsksThenClearsAliasClosesEveryScreenAndOpensLogin() {
        val screen = myInfo()
        // Non-default values, so the checks after logout show that it reset them.
        EventConstant.currentShareId = "share-1"
        EventConstant.IS_NEED_UPLOAD_MY_LOCATION = true
        Host.tap(screen.findViewById(R.id.btn_logout))
        // Tapping logout only asks; nothing closes until the dialog is answered.
        assertFalse(screen.isFinishing)
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(Host.waitFor { JPushInterface.getAlias() == "" })
        assertTrue(screen.isFinishing)
        Host.waitForScreen(LoginActivity::class.java)
        // Exactly one screen is still alive: the login screen.
        assertEquals(1, Host.screens().count { !it.isFinishing })
        assertNull(EventConstant.currentShareId)
        assertFalse(EventConstant.IS_NEED_UPLOAD_MY_LOCATION)

        // The user stays on the login screen past a poll of the closed main screen, then logs in again.
        Host.waitFor(5500) { false }
        // This count includes finishing screens, so no second login screen was opened at all
        // during the wait.
        assertEquals(1, Host.screens().count { it is LoginActivity })
        val login = Host.waitForScreen(LoginActivity::class.java)
        Host.tapText(login.window.decorView, "密码登录")
        val page = login.supportFragmentManager.fragments.first { it is LoginWithPasswordFragment }.requireView()
        Host.type(page, R.id.item_login_username, "admin")
        Host.type(page, R.id.item_login_pass, "Abc123456")
        Host.type(page, R.id.item_login_img_code, Host.readCaptcha(page, R.id.item_login_img_code))
        Host.tap(page.findViewById(R.id.tv_login_btn))
        Host.waitForScreen(MainActivity::class.java)
        // Logging in again binds the alias anew.
        assertTrue(Host.waitFor { JPushInterface.getAlias() == "10001" })
    }
}
