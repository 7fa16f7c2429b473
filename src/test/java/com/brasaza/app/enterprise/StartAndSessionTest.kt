/*
 * Checks the start flow: with no ticket, or with one the server rejects, the app ends up on the
 * login screen. Building Retrofit again does not add interceptors.
 */
package com.brasaza.app.enterprise

import com.brasaza.app.enterprise.baselibrary.net.RetrofitBuilder
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.activity.LoginActivity
import com.brasaza.app.enterprise.bizaccount.activity.StartActivity
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import okhttp3.OkHttpClient

/** Job 1: start and session. */
class StartAndSessionTest : AppTest() {

    @Test
    fun withoutTicketTheSplashLeadsToLogin() {
        // The splash screen is expected to finish right after launch.
        assertTrue(Host.launch().isFinishing)
        val login = Host.waitForScreen(LoginActivity::class.java)
        val text = Host.visibleText(login)
        assertTrue(text.toString(), text.containsAll(listOf("验证码登录", "密码登录")))
        // The start screen is still among the screens when login appears.
        assertTrue(Host.screens().any { it is StartActivity })
    }

    @Test
    fun aTicketTheServerRejectsLeadsToLogin() {
        // A ticket is stored before launch so the start flow tries it.
        TicketUtil.putTicket("no-such-ticket")
        Host.launch()
        Host.waitForScreen(LoginActivity::class.java)
        // LoginActivity drops the rejected ticket.
        assertEquals("", TicketUtil.getTicket())
    }

    @Test
    fun everyServiceGetsOneSetOfInterceptors() {
        // Each service builds its Retrofit; a later one must not log and rewrite each answer twice.
        fun interceptors() = (RetrofitBuilder.getRetrofit().callFactory() as OkHttpClient).interceptors().size
        assertEquals(interceptors(), interceptors())
    }
}
