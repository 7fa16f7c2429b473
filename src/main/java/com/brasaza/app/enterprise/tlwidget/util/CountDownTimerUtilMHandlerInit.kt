package com.brasaza.app.enterprise.tlwidget.util

/**
 * Builds MyHandler from CountDownTimerUtil.activity as it is when invoked.
 */
private object CountDownTimerUtilMHandlerInit : () -> CountDownTimerUtil.MyHandler {
    override fun invoke(): CountDownTimerUtil.MyHandler {
        return CountDownTimerUtil.MyHandler(CountDownTimerUtil.activity)
    }
}
