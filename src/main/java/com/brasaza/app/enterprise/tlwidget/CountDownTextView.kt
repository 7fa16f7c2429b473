/*
 * Text view that runs a visible countdown: startCountDown disables it and starts a java.util.Timer
 * that fires once a second. Each tick is posted to the view's UI thread, where it decrements
 * countDownCurrent and redraws the text. Counts above 60 show as min:sec and others as "Ns",
 * wrapped in the prefix and suffix only when both are non-empty. Below zero the retry text is
 * shown, the view is re-enabled and the timer is cancelled. endCountDown stops early and shows
 * endText, and detaching from the window also cancels the timer.
 */
package com.brasaza.app.enterprise.tlwidget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.brasaza.app.enterprise.baselibrary.other.SpanUtils
import java.util.Timer
import java.util.TimerTask

class CountDownTextView(context: Context, attr: AttributeSet) : androidx.appcompat.widget.AppCompatTextView(context, attr) {

    internal var timer: Timer? = null
    internal var countDownCurrent = 0
    var countDownTotal = 60
    var mPrefix = ""
    var mSuffix = ""
    var endText = "重新发送"
    var retryText = "重新获取"

    /**
     * 开始倒计时
     */
    fun startCountDown() {
        isEnabled = false
        countDownCurrent = countDownTotal
        // Cancelling the old timer keeps a second start from leaving two timers decrementing the
        // same counter.
        if (timer != null) timer!!.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the text and enabled state are
                // changed only inside this posted runnable on the UI thread.
                post(object :Runnable {
                    @SuppressLint("SetTextI18n")
                    override fun run() {
                        // The decrement comes before display, so with a total of 60 the first tick
                        // (delay 0) shows 59s, and the tick after 0s shows retryText.
                        countDownCurrent--
                        if (countDownCurrent < 0) {
                            text = SpanUtils().append(retryText) .create()
                            isEnabled = true
                            if (timer != null) timer!!.cancel()
                            return
                        }
                        if (countDownCurrent > 60) {
                            // Seconds are not zero-padded: 125 gives min 2 and sec 5, shown as
                            // "2:5".
                            val min = countDownCurrent / 60
                            val sec = countDownCurrent % 60
                            if (mPrefix.isNotEmpty() && mSuffix.isNotEmpty()){
                                text = SpanUtils().append("$mPrefix  ").append("$min:$sec").append("  $mSuffix").create()
                            } else{
                                text = "$min:$sec"
                            }
                        } else {
                            text = when {
                                mPrefix.isNotEmpty() && mSuffix.isNotEmpty() -> SpanUtils()
                                    .append("$mPrefix  ")
                                    .append("${countDownCurrent}s")
                                    .append("  $mSuffix")
                                    .create()
                                else -> "${countDownCurrent}s"
                            }
                        }
                    }
                })
            }
        }, 0, 1000)
    }

    override fun onDetachedFromWindow() {
        // A view that has left its window needs no more ticks; the timer would hold it until the end.
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * 结束倒计时
     */
    fun endCountDown() {
        if (timer != null) timer!!.cancel()
        // handler comes from the attached window, so this needs the view to be attached; the 100
        // ms delay lets any tick already queued run before endText is set.
        handler.postDelayed(object : Runnable {
            override fun run() {
                text = endText
                isEnabled = true
            }
        }, 100)
    }
}
