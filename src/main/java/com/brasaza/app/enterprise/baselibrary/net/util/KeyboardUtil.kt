package com.brasaza.app.enterprise.baselibrary.net.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 软键盘的隐藏
 */
object KeyboardUtil {

    fun hideKeybord(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        hide(view)
    }

    /**
     * Hides the keyboard after the view's pending work, so a text change can land first.
     */
    fun hideKeybordWithDelay(view: View) {
        view.postDelayed({ hide(view) }, 100)
    }

    /**
     * A touch outside the focused EditText hides the keyboard.
     */
    fun hideKeyBoardOnTouch(event: MotionEvent, focused: View?, activity: Activity) {
        if (focused is EditText) {
            val rect = Rect()
            focused.getGlobalVisibleRect(rect)
            if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                hideKeybord(activity)
            }
        }
    }

    private fun hide(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
