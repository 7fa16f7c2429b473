/*
 * Draws a horizontally scrollable bar chart of alarm counts per hour, labeled 0点 to 23点. initView
 * styles the X axis, the left Y axis and the chart once. setData later builds a single BarDataSet
 * from the list, styles it, attaches it and scrolls to the last hour. Each bar's x position is its
 * list index, and the axis formatter maps that index back to an hour label, so the list is read as
 * ordered hours starting at 0.
 */
package com.brasaza.app.enterprise.bizalarm.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.DashPathEffect
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.AlarmStatistics
import com.brasaza.app.enterprise.tlwidget.util.TtfUtil

class AlarmTrendFragment : BaseFragment() {
    private val layoutResId = R.layout.fragment_alarm_trend

    /**
     * Hour labels indexed 0 to 23; the X label formatter and the zoom factor both depend on this
     * list holding 24 entries.
     */
    private val xData = arrayListOf<String>().apply {
        for (i in 0..23) {
            add("${i}点")
        }
    }

    override fun getLayoutResId() = layoutResId

    /**
     * Axis and chart styling run once when the view is created, before any data is set.
     */
    override fun initView() {
        initXStyle()
        initYStyle()
        initBarChartStyle()
    }

    /**
     * 设置BarChart整体样式
     * */
    private fun initBarChartStyle() {
        //整个图表的描述
        requireView().findViewById<BarChart>(R.id.bar_chart).description.isEnabled = false

        //没有数据的时候显示的文本
        requireView().findViewById<BarChart>(R.id.bar_chart)
            .setNoDataTextColor(ContextCompat.getColor(GlobalContextProvider.globalContext, R.color.second_text_color))
        requireView().findViewById<BarChart>(R.id.bar_chart).setNoDataText("暂无数据")
        //是否开启缩放
        requireView().findViewById<BarChart>(R.id.bar_chart).setScaleEnabled(false)
        //是否开启X轴拖动
        requireView().findViewById<BarChart>(R.id.bar_chart).setDragXEnabled(true)
        //是否开启双击缩放
        requireView().findViewById<BarChart>(R.id.bar_chart).setDoubleTapToZoomEnabled(false)
        //关闭图例
        requireView().findViewById<BarChart>(R.id.bar_chart).legend.isEnabled = false
        //设置缩放功能
        requireView().findViewById<BarChart>(R.id.bar_chart).zoom(
            xData.size / 6.5f,
            1f,
            requireView().findViewById<BarChart>(R.id.bar_chart).x,
            requireView().findViewById<BarChart>(R.id.bar_chart).y
        )
    }

    /**
     * 设置Y轴的样式
     * */
    private fun initYStyle() {
        //Y轴左侧
        requireView().findViewById<BarChart>(R.id.bar_chart).axisLeft.apply {
            //禁止Y轴上的数字显示
            setDrawLabels(false)
            // Hides the left axis line itself but keeps its dashed horizontal grid lines.
            setDrawAxisLine(false)
            //设置Y轴上线的颜色
            gridColor = Color.parseColor("#D9DAD9")
            //设置虚线样式
            gridDashedLine = DashPathEffect(floatArrayOf(10f, 10f), 10f)
            //设置网格宽度
            gridLineWidth = 0.5F
            //设置Y轴的最小值
            axisMinimum = 0f
        }
        //Y轴的右侧
        requireView().findViewById<BarChart>(R.id.bar_chart).axisRight.apply {
            // Only the left axis draws grid lines; the right axis is turned off entirely.
            this.isEnabled = false
        }
    }

    /**
     * 设置X轴样式
     * */
    private fun initXStyle() {
        //X轴上的文字
        requireView().findViewById<BarChart>(R.id.bar_chart).xAxis.apply {
            //X轴的位置
            position = XAxis.XAxisPosition.BOTTOM
            //X轴每一个单位上是否画线
            setDrawGridLines(false)
            //设置X轴线的颜色
            axisLineColor = Color.parseColor("#D9DAD9")
            //设置轴上文字及标签的颜色
            textColor = Color.parseColor("#BFBFBF")
            //设置X轴实线的宽度
            axisLineWidth = 1F
            //设置文字大小
            textSize = 12F
            //设置X轴上最小格子的间隔
            granularity = 1f
            //格式化标签
            valueFormatter = object : ValueFormatter() {
                // Truncates the axis value to an index, so 3.0 maps to "3点"; granularity 1 keeps
                // labels on whole indices.
                override fun getFormattedValue(value: Float): String {
                    return xData[value.toInt()]
                }
            }
            //设置标签的字体
            typeface = TtfUtil.getTypeFace("TYPE_DIN_MEDIUM")
            //设置标签的偏移
            xOffset = 0F
        }
    }


    /**
     * Each alarm becomes a bar at x = its index, with its count as the height and null treated as
     * 0; e.g. counts [5, null, 2] give bars (0,5), (1,0) and (2,2). A null list yields an empty
     * data set, so the chart has no bars.
     */
    @SuppressLint("Range")
    fun setData(alarms: List<AlarmStatistics>?) {

        // A fresh BarData is built on every call and replaces whatever data the chart held before.
        val barData = BarData()
        val yData = ArrayList<BarEntry>()
        alarms?.forEachIndexed { index, alarmSta ->
            yData.add(BarEntry(index.toFloat(), alarmSta.counts?.toFloat() ?: 0F))
        }
        val barDataSet = BarDataSet(yData, "报警")
        barData.addDataSet(barDataSet)
        // Bar and value styling are applied before the data is handed to the chart.
        setBarViewStyle(barDataSet, barData)
        requireView().findViewById<BarChart>(R.id.bar_chart).data = barData
        // Scrolls so that x = 23, the last hour, is in view; with the zoom of 24/6.5 ≈ 3.7 set in
        // initBarChartStyle, only part of the day fits on screen at once.
        requireView().findViewById<BarChart>(R.id.bar_chart).moveViewToX(23F)
    }

    /**
     * 设置Bar样式
     * */
    private fun setBarViewStyle(barDataSet: BarDataSet, barData: BarData) {
        //设置点击时各个Bar的颜色
        barDataSet.setHighLightColor(Color.parseColor("#1890FF"))
        //设置点击时各个Bar的透明度
        barDataSet.setHighLightAlpha(255)
        //设置各个Bar的ArrayList的颜色
        barDataSet.colors = arrayListOf(Color.parseColor("#91D5FF"))
        //是否允许Bar被点击效果
        barDataSet.isHighlightEnabled = true
        //各个Bar宽度占 总宽度的百分比
        barData.barWidth = 0.5f
        //Bar上标签的颜色
        barData.setValueTextColor(Color.parseColor("#8594A9"))

        //Bar上标签的文字大小
        barData.setValueTextSize(13F)
        //Bar上标签的字体
        barData.setValueTypeface(TtfUtil.getTypeFace("TYPE_DIN_MEDIUM"))

        //Bar默认标签的格式
        barData.setValueFormatter(object : ValueFormatter() {
            // Bar values are shown as whole numbers, e.g. 3.0 as "3"; any fraction is truncated.
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        })
    }
}
