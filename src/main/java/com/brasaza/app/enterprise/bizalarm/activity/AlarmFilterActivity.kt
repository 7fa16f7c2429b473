/*
 * Lets the user edit an AlarmFilterCondition passed in by a fragment, then returns the edited
 * condition as the activity result. initView reads the condition from the intent and fills the two
 * status checkboxes and the two date fields. initData then loads the alarm type list from the
 * network into a four-column grid and, after a short delay, ticks the types already in the
 * condition. The date picker writes chosen dates into the date fields, reset swaps in the default
 * condition, and confirming reads every checkbox and date field back into that condition before
 * finishing with RESULT_OK. Every read and write of alarm types goes through the grid's laid-out
 * CheckBox views, so it depends on those views existing.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.widget.CheckBox

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import cn.qqtheme.framework.picker.DatePicker

import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.adapter.AlarmFilterAdapter
import com.brasaza.app.enterprise.bizalarm.constant.AlarmStatus
import com.brasaza.app.enterprise.bizalarm.net.AlarmServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.modle.AlarmFilterCondition
import com.brasaza.app.enterprise.commonbase.modle.KeyValue
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.commonbase.util.FilterUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_alarm_filter.*

/**
 * Description:报警推送列表筛选
 */
class AlarmFilterActivity : BaseActivity() {

    companion object {
        // 接受的数据
        private const val KEY_OF_FILTER_CONDITION = "KEY_OF_FILTER_CONDITION"
        // 返回的数据
        const val RESULT_OF_FILTER_CONDITION = "RESULT_OF_FILTER_CONDITION"

        /**
         * Puts the condition under the private input key and starts through the fragment, so the
         * result reaches that fragment's onActivityResult with the given requestCode, carrying the
         * condition under RESULT_OF_FILTER_CONDITION.
         */
        fun launchForResult(fragment: Fragment, requestCode: Int, filterCondition: AlarmFilterCondition) {
            val intent = Intent(fragment.activity, AlarmFilterActivity::class.java)
                    .apply { putExtra(KEY_OF_FILTER_CONDITION, filterCondition) }
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    // Stays null when the intent carries no condition; every ?. write below is then skipped and
    // the returned extra is null.
    private var filterCondition: AlarmFilterCondition? = null
    // 筛选列表
    private val mAdapter: AlarmFilterAdapter by lazy { AlarmFilterAdapter() }

    override fun getLayoutResId() = R.layout.activity_alarm_filter

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setTitle("筛选")
        // Must be read before setFilterView, which draws all of its state from this object.
        filterCondition = intent.getParcelableExtra(KEY_OF_FILTER_CONDITION)
        // 处理条件筛选条件
        setFilterView()
        recycler_view.layoutManager = GridLayoutManager(this, 4)
        recycler_view.adapter = mAdapter

        tv_sure.setOnClickListener {
            setResult()
        }
        tv_reset.setOnClickListener {
            reset()
        }
        tv_time_start.setOnClickListener {
            // Before the picker opens, the checked look follows whether a date is already shown;
            // only a confirmed pick sets new text and forces the field checked.
            tv_time_start.isChecked = tv_time_start.text.toString().isNotEmpty()
            showTimePicker(tv_time_start.text.toString()) {
                tv_time_start.text = it
                tv_time_start.isChecked = true
            }
        }
        tv_time_end.setOnClickListener {
            tv_time_end.isChecked = tv_time_end.text.toString().isNotEmpty()
            showTimePicker(tv_time_end.text.toString()) {
                tv_time_end.text = it
                tv_time_end.isChecked = true
            }
        }
    }

    // Opens a year-month-day picker limited to years 2010 through DateUtil.cNYear + 10. A default
    // text is split on "-" into three integers. Text with fewer than three parts or with
    // non-numeric parts throws and falls back to today's values from DateUtil, as an empty text
    // does. The confirmed choice comes back as year, month and day joined by "-", the same form
    // this parser reads.
    fun showTimePicker(defaultTime: String, onTimePick: (time: String) -> Unit) {
        val datePicker = DatePicker(this)
        datePicker.setRangeStart(2010, 1, 1)
        datePicker.setRangeEnd(DateUtil.cNYear + 10, 12, 12)
        if (defaultTime.isNotEmpty()){
            try {
                val defaultDate = defaultTime.split("-").run {
                    Triple(this[0].toInt(), this[1].toInt(), this[2].toInt())
                }
                datePicker.setSelectedItem(defaultDate.first, defaultDate.second, defaultDate.third)
            }catch (e: Exception){
                datePicker.setSelectedItem(DateUtil.cNYear, DateUtil.cNMonth, DateUtil.cNDay)
            }
        }else{
            datePicker.setSelectedItem(DateUtil.cNYear, DateUtil.cNMonth, DateUtil.cNDay)
        }
        datePicker.setOffset(3)
        datePicker.setResetWhileWheel(false)
        datePicker.setLabel("年", "月", "日")
        datePicker.setTopLineVisible(false)
        datePicker.setTextSize(16)
        datePicker.setContentPadding(ScreenUtil.dip(10), ScreenUtil.dip(5))
        datePicker.setCancelTextColor(ContextCompat.getColor(this, R.color.gray_919191))
        datePicker.setSubmitTextColor(ContextCompat.getColor(this, R.color.blue_1890FF))
        datePicker.setLabelTextColor(ContextCompat.getColor(this, R.color.black))
        datePicker.setTextColor(ContextCompat.getColor(this, R.color.black))
        datePicker.setOnDatePickListener(object: DatePicker.OnYearMonthDayPickListener{
            override fun onDatePicked(year: String, month: String, day: String) {
                onTimePick("$year-$month-$day")
            }

        })
        datePicker.show()
    }

    // Copies the condition into the views. Each known status value only turns its own box on,
    // while any other value turns both off, and a later known value can turn one back on; a null
    // condition or status leaves the boxes untouched. All alarm type boxes are unchecked, but only
    // for positions whose views are laid out, because the other positions give null and are
    // skipped.
    private fun setFilterView() {
        // 报警状态
        filterCondition?.status?.forEach { value ->
            when (value) {
                AlarmStatus.NOT_HANDLED -> {
                    cb_deal_status0.isChecked = true
                }
                AlarmStatus.HANDLED -> {
                    cb_deal_status1.isChecked = true
                }
                else -> {
                    cb_deal_status0.isChecked = false
                    cb_deal_status1.isChecked = false
                }
            }
        }
        // 开始时间
        val startDate = filterCondition?.start_date
        // A null or empty date clears the field and unchecks it, so the picker later opens on
        // today.
        if (startDate.isNullOrEmpty()) {
            tv_time_start.text = ""
            tv_time_start.isChecked = false
        } else {
            tv_time_start.text = startDate
            tv_time_start.isChecked = true
        }
        // 结束时间
        val endDate = filterCondition?.end_date
        if (endDate.isNullOrEmpty()) {
            tv_time_end.text = ""
            tv_time_end.isChecked = false
        } else {
            tv_time_end.text = endDate
            tv_time_end.isChecked = true
        }
        // 报警类型
        repeat(mAdapter.data.size) {
            (recycler_view.layoutManager?.findViewByPosition(it) as? CheckBox)?.isChecked = false
        }
    }

    override fun initData() {
        // Fetches the alarm types on the io scheduler and handles them on the main thread; the
        // progress dialog shows on subscribe and closes on error or completion. Each emitted list
        // replaces the adapter data and schedules checkAlarmType with its 300 ms delay, because
        // the new CheckBox views do not exist until the grid lays them out.
        AlarmServiceHelper.alarmService
                .getAlarmType()
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            dismissProgressDialog()
                            ToastUtil.showShortToast("获取报警类型列表失败")
                        },
                        onComplete = { dismissProgressDialog() },
                        onSubscribe = { showProgressDialog() },
                        onNext = {
                            mAdapter.setNewData(it)
                            checkAlarmType(true)
                        })
                .autoDispose()
    }

    // Posts to a Handler on the calling thread's looper, which is the main thread when called from
    // initData. For each type in the condition, it scans every adapter position and ticks a
    // laid-out CheckBox whose text equals the type's value with "报警" removed. Positions that have
    // no view by then stay unchecked.
    private fun checkAlarmType(needDelay: Boolean = false) {
        // 等列表项布局完成后再勾选已选的报警类型
        Handler().postDelayed({
            filterCondition?.alarm_type?.forEach { typeInfo ->
                repeat(mAdapter.data.size) {
                    (recycler_view.layoutManager?.findViewByPosition(it) as? CheckBox)?.apply {
                        if (text == typeInfo.value?.replace("报警", "")){
                            isChecked = true
                        }
                    }
                }
            }
        }, if (needDelay) 300L else 0L)
    }

    // Replaces the whole condition with FilterUtil's default and redraws the views from it;
    // setResult later fills and returns this replacement object.
    private fun reset() {
        filterCondition = FilterUtil.getAlarmDefaultFilter()
        setFilterView()
    }

    private fun setResult() {
        // 处理报警状态
        val dealStatus = mutableListOf<Int>()
        // Status is rebuilt in the order NOT_HANDLED, HANDLED, giving an empty list when neither
        // box is checked.
        if (cb_deal_status0.isChecked) {
            dealStatus.add(AlarmStatus.NOT_HANDLED)
        }
        if (cb_deal_status1.isChecked) {
            dealStatus.add(AlarmStatus.HANDLED)
        }
        filterCondition?.status = dealStatus

        // 报警类型
        val alarmType = mutableListOf<KeyValue>().apply {
            // Index i maps each checked, laid-out box back to adapter item i.
            repeat(mAdapter.data.size) {
                (recycler_view.layoutManager?.findViewByPosition(it) as? CheckBox)?.apply {
                    if (isChecked) {
                        add(mAdapter.data[it])
                    }
                }
            }
        }
        // An empty selection clears the alarm types, so no type filter is sent.
        filterCondition?.alarm_type = alarmType.takeIf { it.isNotEmpty() }
        // 开始日期，结束日期
        val startTime = tv_time_start.text.toString()
        val endTime = tv_time_end.text.toString()
        // The two texts are compared as strings, character by character, not as dates. If the
        // start sorts after the end, a toast is shown and the method returns without a result,
        // although status and alarm_type have already been written into filterCondition.
        if (startTime.isNotEmpty() && endTime.isNotEmpty()) { // 同时存在
            if (startTime > endTime) {
                ToastUtil.showShortToast("起始时间不能大于结束时间")
                return
            }else {
                filterCondition?.start_date = startTime
                filterCondition?.end_date = endTime
            }
        } else if (startTime.isNotEmpty() && endTime.isEmpty()){ // 只有开始日期
            filterCondition?.start_date = startTime
        } else if (startTime.isEmpty() && endTime.isNotEmpty()){ // 只有结束日期
            filterCondition?.end_date = endTime
        }
        // 返回筛选条件
        val intent = Intent().apply { putExtra(RESULT_OF_FILTER_CONDITION, filterCondition) }
        // Hands back the condition object updated above and closes the screen.
        setResult(RESULT_OK, intent)
        finish()
    }
}
