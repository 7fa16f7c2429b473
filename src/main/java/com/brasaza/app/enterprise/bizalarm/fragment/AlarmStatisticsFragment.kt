/*
 * Shows alarm statistics as two chart fragments behind a two-tab segment control, plus a summary
 * line built from home statistics. initView links the tabs to the chart container and posts an
 * EventBus event when the detail text is tapped. setData later splits one HomeStatistic between
 * the trend and type fragments and writes a colored, bold line of totals. setData reads this
 * fragment's view and the trend chart's view, so both views must already exist.
 */
package com.brasaza.app.enterprise.bizalarm.fragment

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.flyco.tablayout.SegmentTabLayout
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.baselibrary.other.SpanUtils
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.HomeStatistic
import org.greenrobot.eventbus.EventBus

class AlarmStatisticsFragment : BaseFragment() {

    private val layoutResId = R.layout.fragment_alarm_statistics

    /**
     * Both fragments are lazy, so the instances handed to the tab layout are the same ones that
     * setData later feeds.
     */
    private val alarmTypeFragment by lazy { AlarmTypeFragment() }
    private val alarmTrendFragment by lazy { AlarmTrendFragment() }

    override fun getLayoutResId() = layoutResId

    override fun initView() {

        val tabs = arrayOf("分类", "趋势")
        val fragments = arrayListOf<Fragment>(alarmTypeFragment, alarmTrendFragment)
        requireView().findViewById<SegmentTabLayout>(R.id.tab_layout).setTabData(tabs, activity, R.id.chart_container, fragments)

        requireView().findViewById<TextView>(R.id.tv_look_detail).setOnClickListener {
            EventBus.getDefault().post(EventConstant.LOOK_ALARM_DETAIL)
        }
    }

    fun setData(data: HomeStatistic) {
        alarmTrendFragment.setData(data.alarm_statistics)
        // Types whose count is null or zero are dropped, and a null list is passed on as null.
        alarmTypeFragment.setData(data.alarm_types?.filter { (it.counts ?: 0) > 0 })
        // Null counts show as 0, e.g. "报警总数：5条    待处理报警：0条  ", with the total styled blue and bold
        // and the pending count red and bold.
        val spanString =
            SpanUtils().append("报警总数：")
                .append("${data.alarm_count ?: 0}条  ").setForegroundColor(
                    ContextCompat.getColor(
                        GlobalContextProvider.globalContext,
                        R.color.blue
                    )
                ).setBold()
                .append("  待处理报警：")
                .append("${data.not_handled_count ?: 0}条  ").setForegroundColor(
                    ContextCompat.getColor(
                        GlobalContextProvider.globalContext,
                        R.color.red_FF4649
                    )
                ).setBold().create()

        requireView().findViewById<TextView>(R.id.tv_alarm_num).text = spanString
    }
}
