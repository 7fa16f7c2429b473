/*
 * Shows online versus offline vehicle counts as a two-slice pie chart. initView applies the fixed
 * chart styling once. setData then builds the entries, slice styling and a two-line center text
 * with the online ratio, and replaces the chart data. Both methods find the chart through
 * requireView, so they need the fragment's view to exist.
 */
package com.brasaza.app.enterprise.bizvehicle.fragment

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.MPPointF
import com.brasaza.app.enterprise.baselibrary.other.SpanUtils
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.HomeStatistic
import com.brasaza.app.enterprise.tlwidget.CustomPieChart
import com.brasaza.app.enterprise.tlwidget.util.TtfUtil

class VehicleStatisticsFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_vehicle_statistics

    override fun initView() {
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).legend.isEnabled = false

        requireView().findViewById<CustomPieChart>(R.id.pie_chart).contentDescription = null
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).description.text = ""
        // The 15 offsets on every side leave room for the labels and lines that setData draws
        // outside the slices.
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).holeRadius = 64f
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).extraLeftOffset = 15f
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).extraRightOffset = 15f
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).extraTopOffset = 15f
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).extraBottomOffset = 15f
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).transparentCircleRadius = 0f

        // Values show as shares of the total, e.g. counts 30 and 10 display as 75 and 25.
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).setUsePercentValues(true)
        requireView().findViewById<CustomPieChart>(R.id.pie_chart)
            .setEntryLabelColor(Color.parseColor("#D48265"))
        requireView().findViewById<CustomPieChart>(R.id.pie_chart)
            .setEntryLabelTypeface(TtfUtil.getTypeFace("TYPE_DIN_MEDIUM"))
        requireView().findViewById<CustomPieChart>(R.id.pie_chart)
            .setNoDataText("暂无数据")
        // context!! throws if the fragment is not attached.
        requireView().findViewById<CustomPieChart>(R.id.pie_chart)
            .setNoDataTextColor(ContextCompat.getColor(context!!, R.color.second_text_color))
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).setCenterTextSize(22f)

    }

    fun setData(homeStatistic: HomeStatistic) {

        val onlineCount = homeStatistic.online_count?.toFloat()


        val offlineCount = homeStatistic.offline_count?.toFloat()

        // A null count is dropped here, which leaves fewer values than the two labels, e.g. online
        // 8 with offline null gives one value and the check below throws.
        val countList = arrayOf(onlineCount, offlineCount).filterNotNull()
        val labelList = arrayListOf("在线车辆数", "离线车辆数")
        val colors = arrayListOf(
            Color.parseColor("#1890FF"),
            Color.parseColor("#FFA31F"),
            Color.parseColor("#F5EA6B"),
            Color.parseColor("#4BB35D"),
            Color.parseColor("#5FDDF6"),
            Color.parseColor("#F16567")
        )
        // 准备数据
        if (countList.size != labelList.size) {
            // This is a Throwable rather than an Exception, so a catch of Exception alone does not
            // stop it.
            throw Throwable("data size not equal description size.")
        }

        val entries = ArrayList<PieEntry>()
        // Labels pair with counts by index, so the counts must stay in the same
        // online-then-offline order as labelList.
        for (data in countList.withIndex()) {
            entries.add(PieEntry(data.value, labelList[data.index]))
        }
        //获取数据集
        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)
        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 20f)
        dataSet.selectionShift = 5f
        // The two slices use only the first two colors, and the same list also colors the value
        // texts.
        dataSet.colors = colors

        //设置指示线宽度
        dataSet.valueLineWidth = 1f
        //绘制数据值
        dataSet.setDrawValues(true)
        //设置数据指示线第一段的长度系数
        dataSet.valueLinePart1Length = 0.5f
        //设置数据指示线第二段的长度系数
        dataSet.valueLinePart2Length = 2f
        // Indicator lines start at 90 percent of the slice's size, which places them near the
        // slice edge.
        dataSet.setValueLinePart1OffsetPercentage(90f)//指示线起点的偏移百分比

        //标签和数值绘制在扇区外
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)


        //数据和颜色
        val data = PieData(dataSet)
        data.setValueTextSize(18f)
        data.setValueTextColors(colors)
        // A missing ratio_online shows as -%, and e.g. 87.5 shows as 87.5%, above a gray caption
        // line.
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).centerText = SpanUtils()
            .append("${homeStatistic.ratio_online ?: "-"}%")
            .setForegroundColor(resources.getColor(R.color.blue))
            .setTypeface(TtfUtil.getTypeFace())
            .append("\n")
            .append("车辆在线率")
            .setForegroundColor(resources.getColor(R.color.gray_929FAC))
            .setFontSize(30, true)
            .create()
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).startNestedScroll(60)
        // Setting data and then invalidating redraws the chart with the new slices; each call
        // replaces the previous data.
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).data = data
        requireView().findViewById<CustomPieChart>(R.id.pie_chart).invalidate()
    }

}
