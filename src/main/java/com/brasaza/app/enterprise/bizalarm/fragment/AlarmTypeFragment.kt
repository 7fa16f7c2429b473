/*
 * Configures a ring-shaped pie chart once in initView and fills it in setData from a list of
 * alarm-type counts. setData turns each item into one slice, sized by its count and labelled with
 * the alarm name plus the count. It then puts a new data set onto the chart and redraws it. Slice
 * labels and values are hidden, so the legend on the right carries the names and counts.
 */
package com.brasaza.app.enterprise.bizalarm.fragment

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.MPPointF
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.AlarmTypeStatistics
import com.brasaza.app.enterprise.tlwidget.util.TtfUtil

import kotlinx.android.synthetic.main.fragment_alarm_type.*

class AlarmTypeFragment : BaseFragment() {

    override fun initView() {
        // The legend stacks one item per slice vertically, on the right, centred and shifted up
        // slightly.
        pie_chart.legend
            .apply {
                direction = Legend.LegendDirection.LEFT_TO_RIGHT
                orientation = Legend.LegendOrientation.VERTICAL
                horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                verticalAlignment = Legend.LegendVerticalAlignment.CENTER
                yOffset = -20f
            }
        //清空内容描述
        pie_chart.contentDescription = null

        //不显示表述标签
        pie_chart.description.text = ""

        //设置环的半径，值越大，环的孔越大
        pie_chart.holeRadius = 64f

        //设置偏移值
        pie_chart.extraLeftOffset = 8f
        pie_chart.extraRightOffset = 8f
        pie_chart.extraTopOffset = 8f
        pie_chart.extraBottomOffset = 8f

        //设置透明圆环半径
        pie_chart.transparentCircleRadius = 0f

        //使用百分比数值
        pie_chart.setUsePercentValues(true)

        //设置显示的每个实体的标签的文字颜色和字体
        pie_chart.setEntryLabelColor(Color.parseColor("#D48265"))
        pie_chart.setEntryLabelTypeface(TtfUtil.getTypeFace("TYPE_DIN_MEDIUM"))

        //设置无数据时显示的文字
        pie_chart.setNoDataText("暂无数据")
        pie_chart.setNoDataTextColor(
            ContextCompat.getColor(
                GlobalContextProvider.globalContext,
                R.color.second_text_color
            )
        )

        //设置环中间描述文字大小
        pie_chart.centerTextSize = 22F

        //是否显示每一个实体的标签
        pie_chart.setDrawEntryLabels(false)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_alarm_type

    // Needs the fragment's view to exist, since pie_chart is looked up from it. A null list gives
    // an empty data set rather than an error.
    fun setData(data: List<AlarmTypeStatistics>?) {
        /**
         * yVals1--显示在每一个饼图上的数据
         */
        val yVals1 = data?.map {
            // A missing count becomes 0, so the item still gets a slice entry and a legend line.
            it.counts?.toFloat() ?: 0f
        }

        val xVals1 = data?.map {
            it.alarm?.value ?: ""
        }

        if (yVals1?.size != xVals1?.size) {
            throw Throwable("data size not equal description size.")
        }

        /**
         * color--设置显示的每一个饼块的不同颜色
         */
        val colors = arrayListOf(
            Color.parseColor("#FFA31F"),
            Color.parseColor("#F5EA6B"),
            Color.parseColor("#4BB35D"),
            Color.parseColor("#5FDDF6"),
            Color.parseColor("#1890FF"),
            Color.parseColor("#F16567")
        )
        val entrys = arrayListOf<PieEntry>()
        val entry = yVals1?.withIndex()?.map {

            // The label joins the name and the whole count, e.g. name "A" with counts 3 gives "A
            // 3". The index is in range because both lists are mapped from the same input.
            PieEntry(it.value, "${xVals1!![it.index]} ${it.value.toInt()}")
        }
        // entry is null only when data was null, and the set then stays empty.
        if (entry != null) {
            entrys.addAll(entry)
        }

        val set1 = PieDataSet(entrys, "")
        set1.setDrawIcons(false)
        //设置饼块之间的间隔
        set1.sliceSpace = 0f
        //设置图标偏移
        set1.iconsOffset = MPPointF(0f, 20f)
        set1.selectionShift = 5f
        // The chart cycles these six colours by slice index, so a seventh slice reuses the first.
        set1.colors = colors
        set1.valueLineWidth = 1f
        //是否在饼块上显示数值
        set1.setDrawValues(false)

        val data = PieData(set1)
        pie_chart.startNestedScroll(60)
        pie_chart.data = data

        // Forces a redraw so the new data appears at once.
        pie_chart.invalidate()
    }
}
