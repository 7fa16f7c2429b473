package com.brasaza.app.enterprise.bizaccount

import android.view.View
import android.widget.TextView

import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.activity.FindPasswordActivity
import com.brasaza.app.enterprise.bizaccount.activity.LoginActivity
import com.brasaza.app.enterprise.bizaccount.activity.SetPasswordActivity
import com.brasaza.app.enterprise.bizaccount.fragment.LoginWithPasswordFragment
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Job 4: find and set password. */
class FindPasswordTest : AppTest() {

    /** The password tab of [login]: by default the login screen that a start from the launcher leads to. */
    private fun passwordPage(login: LoginActivity = run { Host.launch(); Host.waitForScreen(LoginActivity::class.java) }): View {
        Host.tapText(login.window.decorView, "密码登录")
        return login.supportFragmentManager.fragments.first { it is LoginWithPasswordFragment }.requireView()
    }

    private fun login(page: View, password: String): String {
        Host.type(page, R.id.item_login_username, "zhangsan")
        Host.type(page, R.id.item_login_pass, password)
        Host.type(page, R.id.item_login_img_code, Host.readCaptcha(page, R.id.item_login_img_code))
        return Host.toastAfter { Host.tap(page.findViewById(R.id.tv_login_btn)) }
    }

    private fun setPassword(screen: SetPasswordActivity, new: String, confirm: String) {
        Host.type(screen.window.decorView, R.id.item_new_pass, new)
        Host.type(screen.window.decorView, R.id.item_confirm_pass, confirm)
        Host.tap(screen.findViewById<TextView>(R.id.tv_commit_btn))
    }

    @Test
    fun phoneAndSmsCodeLeadToANewPasswordThatLogsIn() {
        Host.tap(passwordPage().findViewById(R.id.tv_forget))
        val find = Host.waitForScreen(FindPasswordActivity::class.java)
        val root = find.window.decorView
        Host.type(root, R.id.item_find_phone, "13800000002")
        Host.type(root, R.id.item_find_img_code, Host.readCaptcha(root, R.id.item_find_img_code))
        val send = root.findViewById<View>(R.id.item_find_code).findViewById<View>(R.id.tv_send_code)
        Host.tap(send)
        assertTrue(Host.waitFor { Host.api.state().smsCode("13800000002") != null })
        // As a user does, the code goes in once the app has the send's answer: the countdown runs.
        assertTrue("countdown started", Host.waitFor { !send.isEnabled })
        Host.type(root, R.id.item_find_code, Host.api.state().smsCode("13800000002"))
        Host.tap(root.findViewById(R.id.tv_next_step_btn))

        val set = Host.waitForScreen(SetPasswordActivity::class.java)
        assertEquals("修改成功，请重新登录", Host.toastAfter { setPassword(set, "Newpass123", "Newpass123") })
        // The user logs in on the login screen that the app opens (a second start from the launcher
        // would open another one later, which closes this one, as every login screen closes the others).
        val page = passwordPage(Host.waitForScreen(LoginActivity::class.java))
        assertTrue(login(page, "Abc654321").contains("用户名或密码错误"))
        login(page, "Newpass123")
        assertTrue(ShadowToast.showedToast("登录成功"))
    }

    @Test
    fun mismatchedOrWeakPasswordsAreRefusedAndNothingIsSent() {
        // A logged-in user changing the password, as from my info.
        TicketUtil.putTicket(Host.api.state().newTicket(Host.api.state().userByLogin("zhangsan")))
        val set = Host.open(SetPasswordActivity::class.java)
        setPassword(set, "Newpass123", "Newpass124")
        assertEquals("两次密码输入不一致，请核实后重新输入", Host.lastToast())
        setPassword(set, "abcdefg", "abcdefg")
        assertEquals("密码应至少包含大小字母及数字，6~20位字符", Host.lastToast())
        Host.waitFor(500) { false }
        assertNotNull(Host.api.state().login("zhangsan", "Abc654321"))
    }
}
