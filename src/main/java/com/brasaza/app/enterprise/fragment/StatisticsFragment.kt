/*
 * Shows a statistics screen for a window of days held in mCurrentDate. It fetches the home
 * statistics for that window, shows the vehicle and focus counts as styled text, and passes the
 * same result to two child fragments declared in the layout. Pull-to-refresh and a choice in the
 * day picker both lead to initData. initData toggles the refresh spinner from its subscribe,
 * complete and error callbacks. The subscription is handed to autoDispose.
 */
package com.brasaza.app.enterprise.fragment

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.qqtheme.framework.picker.OptionPicker
import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.extension.toInt2
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.SpanUtils
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmStatisticsFragment
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleStatisticsFragment
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.tlwidget.util.TtfUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_statistics.*

/**
 * Description:车辆统计
 *
 */
class StatisticsFragment : BaseFragment() {

    companion object {

        fun newInstance() = StatisticsFragment()
    }

    // Number of days sent to getHomeStatistic; it starts at 30, one of the picker's options, and
    // is replaced whenever a pick parses.
    var mCurrentDate = 30
    // Appended to every picker option and stripped off again in the pick listener to get the
    // number back.
    private val mSuffix = "日"

    // Looked up in childFragmentManager on first access, which is the first onNext, so the child
    // must be attached by then.
    private val vehicleStatisticsFragment: VehicleStatisticsFragment by lazy {
        childFragmentManager.findFragmentById(R.id.fragment_vehicle_statistics) as VehicleStatisticsFragment
    }

    private val alarmStatisticsFragment: AlarmStatisticsFragment by lazy {
        childFragmentManager.findFragmentById(R.id.fragment_alarm_statistics) as AlarmStatisticsFragment
    }

    override fun getLayoutResId()=R.layout.fragment_statistics

    override fun initView() {
        super.initView()
        // The pull distance needed to trigger a refresh is 80dp, converted to pixels.
        swipe_refresh_layout.setDistanceToTriggerSync(ScreenUtil.dip(80))
        // A pull reruns the same request with the current window.
        swipe_refresh_layout.setOnRefreshListener { initData() }
        tv_date.setOnClickListener { showTimePicker() }
    }

    // Each call starts a new request. onSubscribe turns the spinner on, and onComplete or onError
    // turns it off. A null count renders as "- 辆": the number is 26sp blue in the custom typeface
    // and the unit is 14sp gray.
    override fun initData() {
        super.initData()
        autoDispose(
            VehicleServiceHelper.vehicleService
                .getHomeStatistic(mCurrentDate)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        tv_vehicles.text = SpanUtils()
                            .append("${it.count ?: "-"}")
                            .setTypeface(TtfUtil.getTypeFace())
                            .setForegroundColor(resources.getColor(R.color.blue))
                            .setFontSize(26, true)
                            .append(" 辆")
                            .setForegroundColor(resources.getColor(R.color.gray_929FAC))
                            .setFontSize(14, true)
                            .create()
                        tv_focus.text = SpanUtils()
                            .append("${it.focus_count ?: "-"}")
                            .setTypeface(TtfUtil.getTypeFace())
                            .setForegroundColor(resources.getColor(R.color.blue))
                            .setFontSize(26, true)
                            .append(" 辆")
                            .setForegroundColor(resources.getColor(R.color.gray_929FAC))
                            .setFontSize(14, true)
                            .create()

                        vehicleStatisticsFragment.setData(it)
                        alarmStatisticsFragment.setData(it)
                    },
                    onError = {
                        swipe_refresh_layout.isRefreshing = false
                        if (context != null)
                            ToastUtil.showLongToast(context!!, it.message.toString())
                    },
                    onComplete = {
                        swipe_refresh_layout.isRefreshing = false
                    },
                    onSubscribe = {
                        swipe_refresh_layout.isRefreshing = true
                    }
                )
        )

    }

    private fun showTimePicker() {
        // Offers windows from 1 to 90 days; each label is the number followed by mSuffix.
        OptionPicker(
            activity,
            arrayListOf(
                "1$mSuffix",
                "3$mSuffix",
                "7$mSuffix",
                "15$mSuffix",
                "30$mSuffix",
                "60$mSuffix",
                "90$mSuffix"
            )
        ).apply {
            setOffset(3)
            setTopLineVisible(false)
            setTextSize(18)
            // The colors are applied only while the fragment has a context; otherwise the picker
            // keeps its default colors.
            context?.let {
                setCancelTextColor(ContextCompat.getColor(it, R.color.gray_919191))
                setSubmitTextColor(ContextCompat.getColor(it, R.color.blue_1890FF))
                setLabelTextColor(ContextCompat.getColor(it, R.color.black))
                setTextColor(ContextCompat.getColor(it, R.color.black))

            }
            // Padding is given in dp and converted to pixels.
            setContentPadding(ScreenUtil.dip(10), ScreenUtil.dip(5))
            setDividerVisible(false)
            // Picking "7日" sets the label to "7日", and removeSuffix leaves "7" for toInt2. If the
            // item, or what toInt2 returns, is null, the elvis keeps the previous window. The
            // reload then uses whichever value was kept.
            setOnOptionPickListener { _, item ->
                tv_date.text = item ?: "$mCurrentDate$mSuffix"
                mCurrentDate = item?.removeSuffix(mSuffix)?.toInt2() ?: mCurrentDate
                // Refetches at once, so the spinner and every view follow the new window.
                initData()
            }
            show()
        }
    }
}
