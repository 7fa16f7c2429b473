package com.brasaza.app.enterprise.host

import com.brasaza.app.enterprise.activity.LaunchActivity
import com.brasaza.app.enterprise.bizaccount.activity.StartActivity

import org.junit.Test

/**
 * The README's start command, not a test: boots the app from the manifest's launcher against the
 * API stand-in, then prints the screen it reached and that screen's visible text.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        Host.launch()
        Host.waitFor(10_000) { Host.current().let { it !is LaunchActivity && it !is StartActivity } }
        Thread.sleep(500)
        Host.waitFor(500) { false }
        val screen = Host.current()
        println("Screen: ${screen.javaClass.simpleName}")
        println("Visible text: ${Host.visibleText(screen).joinToString(" | ")}")
    }
}
