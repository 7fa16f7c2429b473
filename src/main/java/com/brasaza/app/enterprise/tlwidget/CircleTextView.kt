/*
 * A text view that paints a filled circle behind its text, red unless another color is set.
 */
package com.brasaza.app.enterprise.tlwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * 圆形背景的文字
 */
class CircleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    fun setCtBackgroundColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn before super.onDraw so the text lands on top. The radius is half the shorter side;
        // for example, 40×30 gives 15.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
        super.onDraw(canvas)
    }
}
