/*
 * A PieChart that swaps in CustomPieChartRenderer for drawing.
 */
package com.brasaza.app.enterprise.tlwidget

import android.content.Context
import android.util.AttributeSet

import com.github.mikephil.charting.charts.PieChart

/**
 * 饼图：由 CustomPieChartRenderer 绘制
 */
class CustomPieChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PieChart(context, attrs) {

    override fun init() {
        super.init()
        // Runs after super.init, so it replaces the renderer set up there.
        mRenderer = CustomPieChartRenderer(this, mAnimator, mViewPortHandler)
    }
}
