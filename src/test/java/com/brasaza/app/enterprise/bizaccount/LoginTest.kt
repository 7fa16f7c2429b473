/*
 * Exercises the two tabs of the login screen against the server state kept in Host.api.
 * loginScreen launches the app afresh and returns the fragment view for the tab label it is given.
 * passwordLogin fills the fields and returns the captcha that was shown, so a caller can check
 * that a failure drew a new one. The tests check the results in TicketUtil, AccountStatusInstance,
 * the shared preferences and the push alias.
 */
package com.brasaza.app.enterprise.bizaccount

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.jpush.android.api.JPushInterface

import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.activity.LoginActivity
import com.brasaza.app.enterprise.bizaccount.fragment.LoginWithCodeFragment
import com.brasaza.app.enterprise.bizaccount.fragment.LoginWithPasswordFragment
import com.brasaza.app.enterprise.bizaccount.other.AccountStatusInstance
import com.brasaza.app.enterprise.bizaccount.util.LoginUtil
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Jobs 2 and 3: password login and SMS-code login. */
class LoginTest : AppTest() {

    private fun loginScreen(tab: String): View {
        Host.launch()
        val login = Host.waitForScreen(LoginActivity::class.java)
        Host.tapText(login.window.decorView, tab)
        val page: Fragment = login.supportFragmentManager.fragments.first {
            // Any label other than 密码登录 selects the code-login fragment.
            if (tab == "密码登录") it is LoginWithPasswordFragment else it is LoginWithCodeFragment
        }
        return page.requireView()
    }

    /** Logs in on the password tab, and gives the captcha shown; [wrongCode] types a code that no captcha has. */
    private fun passwordLogin(page: View, user: String, password: String, wrongCode: Boolean = false): String {
        Host.type(page, R.id.item_login_username, user)
        Host.type(page, R.id.item_login_pass, password)
        // The captcha is read even when wrongCode is set, so the caller can compare it with the
        // server's next captcha.
        val code = Host.readCaptcha(page, R.id.item_login_img_code)
        Host.type(page, R.id.item_login_img_code, if (wrongCode) "0000" else code)
        Host.tap(page.findViewById(R.id.tv_login_btn))
        return code
    }

    @Test
    fun passwordLoginStoresTheSessionAndIsRemembered() {
        passwordLogin(loginScreen("密码登录"), "admin", "Abc123456")
        assertTrue(Host.waitFor { ShadowToast.showedToast("登录成功") })
        assertTrue(TicketUtil.getTicket().isNotEmpty())
        // The account id 10001 is also the push alias checked below, written as a string.
        assertEquals(10001, TicketUtil.getAccountId())
        assertEquals("管理员", AccountStatusInstance.userInfo.name)
        // The remembered password is kept encrypted, never as typed.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).getString("KEY_OF_USER_PWD", "")!!
        assertTrue(stored, stored.isNotEmpty() && !stored.contains("Abc123456"))
        assertTrue(Host.waitFor { JPushInterface.getAlias() == "10001" })
        Host.waitForScreen(MainActivity::class.java)
        // No login screen is left alive once the main screen is reached.
        assertTrue(Host.screens().none { it is LoginActivity && !it.isFinishing })

        // The next visit, once the server has let the session go, fills in the name and password.
        Host.api.state().dropTicket(TicketUtil.getTicket())
        val page = loginScreen("密码登录")
        assertEquals("admin", Host.field(page, R.id.item_login_username))
        assertEquals("Abc123456", Host.field(page, R.id.item_login_pass))
    }

    @Test
    fun loginButtonWaitsForAllFieldsAndA4CharacterCode() {
        val page = loginScreen("密码登录")
        val button = page.findViewById<TextView>(R.id.tv_login_btn)
        Host.type(page, R.id.item_login_username, "admin")
        Host.type(page, R.id.item_login_pass, "Abc123456")
        assertFalse(button.isEnabled)
        Host.type(page, R.id.item_login_img_code, "AB")
        assertFalse(button.isEnabled)
        Host.type(page, R.id.item_login_img_code, "ABCD")
        assertTrue(button.isEnabled)
    }

    @Test
    fun wrongPasswordOrCaptchaKeepsNoTicketAndGivesANewCaptcha() {
        // One page serves both rounds, so whatever the first round leaves in the fields carries
        // into the second.
        val login = loginScreen("密码登录")
        for ((password, wrongCode, message) in listOf(
            Triple("wrong-pass1", false, "用户名或密码错误"),
            Triple("Abc123456", true, "图形验证码错误")
        )) {
            val shown = passwordLogin(login, "admin", password, wrongCode)
            assertTrue(Host.waitFor { Host.lastToast()?.contains(message) == true })
            // A failure must make the server issue a new captcha, different from the one that was
            // shown.
            assertTrue(Host.waitFor { Host.api.state().lastCaptchaCode() != shown })
            assertEquals("", Host.field(login, R.id.item_login_img_code))
            // After a failure the ticket is an empty string.
            assertEquals("", TicketUtil.getTicket())
            assertTrue(Host.current() is LoginActivity)
        }
    }

    @Test
    fun smsCodeLogin() {
        val page = loginScreen("验证码登录")
        Host.type(page, R.id.item_login_phone, "13800000002")
        Host.type(page, R.id.item_login_img_code, Host.readCaptcha(page, R.id.item_login_img_code))
        val send = page.findViewById<View>(R.id.item_login_code).findViewById<TextView>(R.id.tv_send_code)
        Host.tap(send)
        assertTrue(Host.waitFor { Host.api.state().smsCode("13800000002") != null })
        assertTrue("countdown started", Host.waitFor { !send.isEnabled })

        // A wrong code: the server's message and no ticket.
        Host.type(page, R.id.item_login_code, "000000".takeIf { it != Host.api.state().smsCode("13800000002") } ?: "111111")
        Host.tap(page.findViewById(R.id.tv_login_btn))
        assertTrue(Host.waitFor { Host.lastToast()?.contains("验证码错误") == true })
        assertEquals("", TicketUtil.getTicket())

        // The failed login cleared the image code and drew a new one.
        Host.type(page, R.id.item_login_img_code, Host.readCaptcha(page, R.id.item_login_img_code))
        Host.type(page, R.id.item_login_code, Host.api.state().smsCode("13800000002"))
        Host.tap(page.findViewById(R.id.tv_login_btn))
        assertTrue(Host.waitFor { ShadowToast.showedToast("登录成功") })
        assertNotEquals("", TicketUtil.getTicket())
        assertEquals("张三", AccountStatusInstance.userInfo.name)
        // After an SMS login, the phone number is what is stored as the user name.
        assertEquals("13800000002", LoginUtil.getUserName())
        Host.waitForScreen(MainActivity::class.java)
    }
}
