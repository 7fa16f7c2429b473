/*
 * Builds placeholder popups for empty and error states, and formats numbers. Both placeholders
 * come from getView, which inflates the given layout with the global context and returns a
 * configured PopupWindow without showing it. decimalFormat rounds half up to format places and
 * turns null into zero, so null with the default gives "0.00". The BigDecimal is built from the
 * exact binary double, so 2.675 gives "2.67".
 */
package com.brasaza.app.enterprise.commonbase.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.R
import java.math.BigDecimal

object CommonBaseUtil {

    /**
     * 获取空视图
     */
    fun getEmptyView(tips: String = ""): PopupWindow =
        getView(R.layout.view_of_empty, tips)

    /**
     * 获取错误占位视图
     */
    fun getErrorView(
        tips: String = "", retryTxt: String = "",
        retryClick: (() -> Unit)? = null
    ): PopupWindow =
        getView(R.layout.view_of_error, tips, retryTxt, retryClick)

    /**
     * Empty tips or retryTxt keep the layout's own text, and the retry listener is set only when
     * retryClick is given.
     */
    private fun getView(layoutId: Int, tips: String = "", retryTxt: String = "", retryClick: (() -> Unit)? = null): PopupWindow {
        val view = LayoutInflater.from(GlobalContextProvider.globalContext)
            .inflate(layoutId, null, false)
        // 添加背景视图
        val root = view.findViewById<LinearLayout>(R.id.root)
        val backgroundView = View(GlobalContextProvider.globalContext).apply {
            setBackgroundColor(GlobalContextProvider.globalContext.resources.getColor(R.color.bg_body))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        // Appended after the inflated children, this full-size view fills the leftover room in
        // root with the body color.
        root.addView(backgroundView)
        // MATCH_PARENT width and WRAP_CONTENT height.
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tips.takeIf { it.isNotEmpty() }?.apply {
            window.contentView.findViewById<TextView>(R.id.tv_tips).text = this
        }
        retryTxt.takeIf { it.isNotEmpty() }?.apply {
            window.contentView.findViewById<TextView>(R.id.tv_retry).text = this
        }
        retryClick?.let { click ->
            window.contentView.findViewById<TextView>(R.id.tv_retry)
                .setOnClickListener { click() }
        }
        // With outside touches off, taps beyond the popup do not dismiss it.
        window.apply {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = false
            isTouchable = true
        }
        return window
    }

    /**
     * 格式化数字
     */
    fun decimalFormat(value: Double?, format: Int = 2): String =
        BigDecimal(value ?: 0.0).setScale(format, BigDecimal.ROUND_HALF_UP).toString()
}
