/*
 * Shows a dialog with date and time wheels for choosing the start and end of a track query.
 * showTimePicker builds the picker through initPicker and adds a header and a footer. The header
 * holds a TrackTimeVH that displays both times, plus a warning label. The footer holds the cancel
 * and confirm buttons. Every wheel change goes through onWheelTimeChanged, which writes the wheel
 * value into the view holder and rewrites the warning text. setPickerSelected moves the wheels to
 * a given time string, both when the dialog opens and whenever the user switches between the start
 * and end fields.
 */
package com.brasaza.app.enterprise.bizvehicle.util

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.qqtheme.framework.widget.WheelView

import com.brasaza.app.enterprise.baselibrary.extension.TAG
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.viewholder.TrackTimeVH
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.tlwidget.CustomDateTimePicker

import com.brasaza.app.enterprise.baselibrary.other.ToastUtil

import java.util.Date

/**
 * 轨迹时间选择器工具类
 */
object TrackTimePickerHelper {

    /**
     * A position of 0 opens the dialog editing the start time, and any other position opens it
     * editing the end time. onTimeCallBack runs only after a confirm that passes validation, and
     * it receives the holder's current two strings.
     */
    fun showTimePicker(activity: BaseActivity, position: Int, startTime: String, endTime: String, onTimeCallBack: (startTime: String, endTime: String) -> Unit) {
        val picker = initPicker(activity)
        // 弹出框头部 相关时间显示处理 加载头部布局
        val headTime = LayoutInflater.from(activity).inflate(R.layout.view_track_time_picker_head, null)
        // 时间警告标题
        val tvTimeAlarm = headTime.findViewById<TextView>(R.id.tv_time_alarm)
        //使用viewHolder
        val headTimeVH: TrackTimeVH = TrackTimeVH(headTime.findViewById(R.id.view_time)).apply {
            // The flag is true only for position 0, so every other position counts as editing the
            // end time.
            isChangingStart = if (0 == position) true else false
            setEditType(true)
            setStartTime(startTime)
            setEndTime(endTime)
            // Inside apply, this.startTime and this.endTime read the holder's current values, not
            // the original arguments, so switching fields jumps the wheels to any edits made so
            // far.
            setOnStartTimeClick { setPickerSelected(this.startTime, picker) }
            setOnEndTimeClick { setPickerSelected(this.endTime, picker) }
        }
        //默认选中那个时间
        when (position) {
            0 -> setPickerSelected(startTime, picker)
            else -> setPickerSelected(endTime, picker)
        }
        // 弹出框尾部 处理
        val tailTime = LayoutInflater.from(activity).inflate(R.layout.view_track_time_picker_foot, null)
        // Cancel closes the dialog without calling back, so the caller's times stay unchanged.
        tailTime.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { picker.dismiss() }
        //确定按钮
        tailTime.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // A non-empty warning blocks confirmation; its text is shown as a toast and the dialog
            // stays open.
            if (tvTimeAlarm.text.isNotEmpty()) {
                ToastUtil.showShortToast(tvTimeAlarm.text.toString())
                return@setOnClickListener
            }
            onTimeCallBack(headTimeVH.startTime, headTimeVH.endTime)
            picker.dismiss()
        }
        // 头部设置
        picker.setHeaderView(headTime)
        // 底部设置
        picker.setFooterView(tailTime)
        // All five wheels route to the same check, so any single change re-validates the whole
        // range.
        picker.setOnWheelListener(object : CustomDateTimePicker.OnWheelListener {
            override fun onYearWheeled(index: Int, year: String) {
                onWheelTimeChanged(headTimeVH, picker, tvTimeAlarm)
            }

            override fun onMonthWheeled(index: Int, month: String) {
                onWheelTimeChanged(headTimeVH, picker, tvTimeAlarm)
            }

            override fun onDayWheeled(index: Int, day: String) {
                onWheelTimeChanged(headTimeVH, picker, tvTimeAlarm)
            }

            override fun onHourWheeled(index: Int, hour: String) {
                onWheelTimeChanged(headTimeVH, picker, tvTimeAlarm)
            }

            override fun onMinuteWheeled(index: Int, minute: String) {
                onWheelTimeChanged(headTimeVH, picker, tvTimeAlarm)
            }
        })
        picker.show()
    }

    /**
     * 时间变更监听处理
     */
    @SuppressLint("SetTextI18n")
    private fun onWheelTimeChanged(headTimeVH: TrackTimeVH, picker: CustomDateTimePicker, tvTimeAlarm: TextView) {
        // 设置tv的 开始时间 结束时间
        headTimeVH.setTime(picker)
        // If a string fails to parse, the current time is used in its place.
        val startTime = DateUtil.str2date(headTimeVH.startTime, DateUtil.FORMAT_CN_LONG) ?: Date()
        val endTime = DateUtil.str2date(headTimeVH.endTime, DateUtil.FORMAT_CN_LONG) ?: Date()
        val currTime = Date()
        // The checks run in order and only the first failure is shown. For example, a start time
        // in the future is reported even if it is also after the end time.
        when {
            startTime.time > currTime.time -> tvTimeAlarm.text = "开始时间不能大于当前时间"
            endTime.time > currTime.time -> tvTimeAlarm.text = "结束时间不能大于当前时间"
            startTime.time > endTime.time -> tvTimeAlarm.text = "开始时间不能大于结束时间"
            startTime.time == endTime.time -> tvTimeAlarm.text = "结束时间应大于开始时间"
            // Thirty days is 2,592,000,000 ms. The comparison is strict, so a span of exactly 30
            // days passes, while one more minute triggers the warning.
            endTime.time - startTime.time > 30L * 24 * 60 * 60 * 1000 -> tvTimeAlarm.text = "最长查询时间为30天"
            else -> tvTimeAlarm.text = ""
        }
    }

    private fun setPickerSelected(time: String, picker: CustomDateTimePicker) {
        try {
            // Each field is pulled out by reformatting the full string; a null result becomes "0".
            val year = DateUtil.str2str(time, DateUtil.FORMAT_CN_LONG, DateUtil.FORMAT_YEAR) ?: "0"
            val month = DateUtil.str2str(time, DateUtil.FORMAT_CN_LONG, DateUtil.FORMAT_MONTH) ?: "0"
            val day = DateUtil.str2str(time, DateUtil.FORMAT_CN_LONG, DateUtil.FORMAT_DAY) ?: "0"
            val hour = DateUtil.str2str(time, DateUtil.FORMAT_CN_LONG, DateUtil.FORMAT_HOUR) ?: "0"
            val minute = DateUtil.str2str(time, DateUtil.FORMAT_CN_LONG, DateUtil.FORMAT_MIN) ?: "0"
            // The wheels are then set one by one by index. indexOf matches exact strings, so each
            // extracted value must be formatted like the picker's own lists, otherwise it yields
            // -1.
            picker.setSelectedItem(year.toInt(), month.toInt(), day.toInt(), hour.toInt(), minute.toInt())
            // 滚轮依次位于内容布局的第 0、2、4、6、8 个子视图
            picker.contentView.let {
                with(it as LinearLayout) {
                    getChildAt(0).let {
                        it as WheelView
                        it.selectedIndex = picker.years.indexOf(year)
                    }
                }
            }
            picker.contentView.let {
                with(it as LinearLayout) {
                    getChildAt(2).let {
                        it as WheelView
                        it.selectedIndex = picker.months.indexOf(month)
                    }
                }
            }
            picker.contentView.let {
                with(it as LinearLayout) {
                    getChildAt(4).let {
                        it as WheelView
                        it.selectedIndex = picker.days.indexOf(day)
                    }
                }
            }
            picker.contentView.let {
                with(it as LinearLayout) {
                    getChildAt(6).let {
                        it as WheelView
                        it.selectedIndex = picker.hours.indexOf(hour)
                    }
                }
            }
            picker.contentView.let {
                with(it as LinearLayout) {
                    getChildAt(8).let {
                        it as WheelView
                        it.selectedIndex = picker.minutes.indexOf(minute)
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse, number or cast error lands here and is only logged, which can leave the
            // wheels partly updated.
            Log.e(this.TAG, e.message)
        }
    }

    private fun initPicker(activity: BaseActivity): CustomDateTimePicker {
        return CustomDateTimePicker(activity, 3).apply {
            // 设置最小范围
            setDateRangeStart(2010, 1, 1)
            // 设置最大范围
            setDateRangeEnd(DateUtil.cNYear + 10, 12, 31)
            // Together with setTimeRangeEnd, this makes every minute of the day selectable.
            setTimeRangeStart(0, 0)
            setTimeRangeEnd(23, 59)
            setOffset(2)
            setResetWhileWheel(false)
            // The labels are a dash after the year and month, spaces between the day and hour, a
            // colon between hour and minute, and nothing after the minutes.
            setLabel("-", "-", "    ", ":", "")
            setTopLineVisible(false)
            setTextSize(16)
            setLabelTextColor(ContextCompat.getColor(activity, R.color.black))
            setTextColor(ContextCompat.getColor(activity, R.color.black))
            setContentPadding(ScreenUtil.dip(10), ScreenUtil.dip(5))
            setDividerVisible(false)
        }
    }
}
