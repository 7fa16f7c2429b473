/*
 * Shared timer that runs every callback in taskList, first 3 s after start and then every 5 s. The
 * callbacks run on the Timer's background thread, so any UI work must be posted from them. isRun
 * makes later start calls return early.
 */
package com.brasaza.app.enterprise.tlwidget.util

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object TimerUtil {
    // Screens change it on the main thread while the timer thread runs it.
    val taskList by lazy { ConcurrentHashMap<String, (() -> Unit)?>() }
    private val timer by lazy { Timer() }
    private val timerTask by lazy {
        object : TimerTask() {
            override fun run() {
                taskList.values.forEach {
                    it?.invoke()
                }
            }
        }
    }
    private val isRun = AtomicBoolean(false)

    fun start() {
        if (isRun.get()) return
        timer.schedule(timerTask, 3000, 5000)
        isRun.set(true)
    }
}
