/*
 * Shows toasts through the com.mic.etoast2 Toast class and skips null or blank messages. The
 * short-toast path can skip a message that equals the previous one for five seconds, using the
 * shared fields oldMsg and oldTime.
 */
package com.brasaza.app.enterprise.baselibrary.other

import android.content.Context
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import com.mic.etoast2.Toast

object ToastUtil {
    /**
     * Holds the last message passed to the three-argument showShortToast, whether or not it was
     * shown.
     */
    private var oldMsg: String? = ""
    /**
     * Holds the time in milliseconds of the last toast shown with filtering on. Only that path
     * sets it.
     */
    private var oldTime: Long = 0
    /**
     * 显示toast
     * @param context Context
     * @param msg String
     * @param duration Int
     */
    fun showToast(context: Context?, msg: String?, duration: Int) {
        if (msg.isNullOrBlank()) return
        if(context == null){
            return
        }
        Toast.makeText(context, msg, duration).show()
    }

    /**
     * 显示短toast
     * @param msg String
     */
    fun showShortToast(msg: String?) {
        // Uses the application-wide context, with filtering off.
        showShortToast(GlobalContextProvider.globalContext,msg)
    }


    /**
     * 显示短toast
     * @param context Context
     * @param msg String
     * @param filterContinuousClick Boolean 是否过滤连续点击
     */
    fun showShortToast(
        context: Context?,
        msg: String?,
        filterContinuousClick: Boolean = false
    ) {
        if (msg.isNullOrBlank()) return
        // Messages that contain "Unauthorized" are dropped before oldMsg is updated.
        if(msg.contains("Unauthorized")){
            return
        }
        if (filterContinuousClick) {    //过滤连续点击短时间内的连续点击
            // Example: "Saved" at 0 ms is shown. Again at 3000 ms it is skipped. At 6000 ms it is
            // shown and oldTime is reset.
            if (msg != oldMsg) {    //当它和前一个不一样时直接通知,相同则5秒内不重复显示
                showToast(
                    context,
                    msg,
                    LENGTH_SHORT // 短时长
                )
                oldTime = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - oldTime > 5000) {
                showToast(
                    context,
                    msg,
                    LENGTH_SHORT // 短时长
                )
                oldTime = System.currentTimeMillis()
            }
        } else {
            showToast(
                context,
                msg,
                LENGTH_SHORT // 短时长
            )
        }
        // This also runs when filtering is off, so a later filtered call treats an unfiltered
        // message as the previous one.
        oldMsg = msg
    }

    fun showLongToast(context: Context?, msg: String?) {
        if (msg.isNullOrBlank()) return
        if(context == null){
            return
        }
        // Returns without showing anything for a blank message or a null context.
        showToast(context, msg, LENGTH_LONG) // 长时长
    }
}
