/*
 * Finishes the activity after a delay (1000 ms by default) and then hides the soft keyboard.
 */
package com.brasaza.app.enterprise.baselibrary.extension

import android.app.Activity
import android.os.Handler

import com.brasaza.app.enterprise.baselibrary.net.util.KeyboardUtil

fun Activity.finishDelayed(time: Long = 1000L) {
    // Handler() binds to the calling thread's Looper, so this must be called from a Looper thread,
    // such as the main thread.
    Handler().postDelayed({
        finish()
        KeyboardUtil.hideKeybord(this@finishDelayed)
    }, time)
}
