/*
 * Builds styled text step by step: append or appendImage marks where the newest piece starts, each
 * setter styles that piece, and create hands back the builder.
 */
package com.brasaza.app.enterprise.baselibrary.other

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan

import androidx.annotation.DrawableRes

/**
 * 富文本拼接：每个 set 方法作用于最后一次 append 的文字
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    /**
     * Start of the last appended piece; each setter spans from here to the current end.
     */
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    /**
     * @param align ImageSpan 的对齐方式
     */
    fun appendImage(@DrawableRes resourceId: Int, align: Int): SpanUtils {
        start = builder.length
        // A one-space placeholder that the ImageSpan draws over.
        builder.append(" ")
        builder.setSpan(ImageSpan(GlobalContextProvider.globalContext, resourceId, align), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun setFontSize(size: Int, isDp: Boolean): SpanUtils = span(AbsoluteSizeSpan(size, isDp))

    fun setBold(): SpanUtils = span(StyleSpan(Typeface.BOLD))

    fun setTypeface(typeface: Typeface): SpanUtils = span(TypefaceSpan(typeface))

    /**
     * Returns the live builder, not a copy.
     */
    fun create(): SpannableStringBuilder = builder

    private fun span(what: Any): SpanUtils {
        // Example: append("ab") then append("cd") sets start to 2, so setBold spans 2 to 4 only.
        // The exclusive bounds keep later appends outside the span.
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
