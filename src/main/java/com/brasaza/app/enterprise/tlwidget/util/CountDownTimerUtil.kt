/*
 * A shared 15-second countdown that reports the remaining milliseconds each second and restarts at
 * 15000 after reaching 0. init sets the owner and callback, start and pause schedule or drop the
 * next tick, and end clears them all.
 */
package com.brasaza.app.enterprise.tlwidget.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

/**
 * 倒计时：每秒回调剩余毫秒数，到 0 后从头再来；只在 start 与 pause 之间走动
 */
object CountDownTimerUtil {
    private const val TOTAL_TIME = 15_000L
    private const val TICK = 1_000L
    private const val MSG_TICK = 1

    var activity: Activity? = null
    private var callback: ((Long) -> Unit)? = null
    private var time = TOTAL_TIME
    /**
     * Created lazily on first use. Each tick prefers the current activity field and falls back to
     * this weak reference only when that field is null.
     */
    private val mHandler by lazy { MyHandler(activity) }

    fun init(activity: Activity, callback: (Long) -> Unit) {
        end()
        this.activity = activity
        this.callback = callback
        time = TOTAL_TIME
        callback(time)
    }

    fun start() {
        // Dropped first so that a repeated start does not run two ticks per second.
        mHandler.removeMessages(MSG_TICK)
        mHandler.sendEmptyMessageDelayed(MSG_TICK, TICK)
    }

    fun pause() {
        mHandler.removeMessages(MSG_TICK)
    }

    fun end() {
        pause()
        activity = null
        callback = null
    }

    class MyHandler(activity: Activity?) : Handler(Looper.getMainLooper()) {
        private val reference = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val current = CountDownTimerUtil.activity ?: reference.get() ?: return
            if (current.isFinishing || callback == null) return
            time -= TICK
            callback?.invoke(time)
            // From 1000, the tick reports 0 and then resets to 15000; the next tick reports 14000.
            if (time < TICK) time = TOTAL_TIME
            sendEmptyMessageDelayed(MSG_TICK, TICK)
        }
    }
}
