/*
 * Shows a start and an end time in two TextViews, with the date and the time of day on separate
 * lines, and tracks which of the two the user is editing. On creation, the end time is set to the
 * current date and the start time to three days before now. Clicking either view sets
 * isChangingStart and then runs the caller's callback, so a later setTime(picker) writes into that
 * view. In edit mode the active view gets the title color and the other turns gray.
 */
package com.brasaza.app.enterprise.bizvehicle.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.tlwidget.CustomDateTimePicker
import java.util.Calendar
import java.util.Date

class TrackTimeVH(val view: View) {
    private var isEditType: Boolean = false
    /**
     * True means setTime and initColor act on the start view, false on the end view.
     */
    var isChangingStart = true

    init {
        isChangingStart = true
        val endTime = DateUtil.getCurrentDate()
        if (endTime != null) {
            // If getCurrentDate returns null, the end view keeps whatever text the layout gave it.
            setEndTime(endTime)
        }
        // Start time defaults to three days before now
        val calendar = Calendar.getInstance().apply {
            time = Date()
            add(Calendar.DATE, -3)
        }
        // The !! throws a NullPointerException if date2str returns null.
        setStartTime(DateUtil.date2str(calendar.time, DateUtil.FORMAT_CN_LONG)!!)
    }

    fun setEditType(isEditType: Boolean): TrackTimeVH {
        this.isEditType = isEditType
        // Colors follow the current isChangingStart, so right after construction the start view is
        // highlighted.
        initColor()
        return this
    }

    @SuppressLint("SetTextI18n")
    fun setStartTime(ymdhmStr: String): TrackTimeVH {
        val tv = view.findViewById<TextView>(R.id.tv_time_start)
        // Only the spaces become line breaks, so "date time" shows on two lines; the startTime
        // getter turns them back into spaces.
        tv.text = ymdhmStr.replace(" ", "\n")
        return this
    }


    @SuppressLint("SetTextI18n")
    fun setEndTime(ymdhmStr: String): TrackTimeVH {
        val tvTrackEndTime = view.findViewById<TextView>(R.id.tv_time_end)
        tvTrackEndTime.text = ymdhmStr.replace(" ", "\n")
        return this
    }

    fun setTime(picker: CustomDateTimePicker) {
        if (isChangingStart) {
            setStartTime(picker)
        } else {
            setEndTime(picker)
        }
    }


    private fun setStartTime(picker: CustomDateTimePicker): TrackTimeVH {
        // Picker values are inserted as they are, without padding, so this text may not match the
        // DateUtil format used at construction.
        val ymdhm = "${picker.selectedYear}-${picker.selectedMonth}-${picker.selectedDay}\n${picker.selectedHour}:${picker.selectedMinute}"
        val tv = view.findViewById<TextView>(R.id.tv_time_start)
        tv.text = ymdhm
        return this
    }

    private fun setEndTime(picker: CustomDateTimePicker): TrackTimeVH {
        val ymdhm = "${picker.selectedYear}-${picker.selectedMonth}-${picker.selectedDay}\n${picker.selectedHour}:${picker.selectedMinute}"
        val tvTrackEndTime = view.findViewById<TextView>(R.id.tv_time_end)
        tvTrackEndTime.text = ymdhm
        return this
    }

    fun setOnStartTimeClick(onStartClick: () -> Unit = {}): TrackTimeVH {
        view.findViewById<TextView>(R.id.tv_time_start).setOnClickListener {
            // The flag is set before the callback runs, so the callback and the recoloring below
            // both see the new selection.
            isChangingStart = true
            onStartClick.invoke()
            if (isEditType) {
                initColor()
            }

        }
        return this
    }

    fun setOnEndTimeClick(onEndClick: () -> Unit = {}): TrackTimeVH {
        view.findViewById<TextView>(R.id.tv_time_end).setOnClickListener {
            isChangingStart = false
            onEndClick.invoke()
            if (isEditType) {
                initColor()
            }
        }
        return this
    }

    val startTime: String get() {
        return view.findViewById<TextView>(R.id.tv_time_start).text.toString().replace("\n", " ")
    }

    val endTime: String get() {
        return view.findViewById<TextView>(R.id.tv_time_end).text.toString().replace("\n", " ")
    }

    private fun initColor() {
        if (isChangingStart) {
            view.findViewById<TextView>(R.id.tv_time_start).setTextColor(ContextCompat.getColor(view.context, R.color.title_text))
            view.findViewById<TextView>(R.id.tv_time_end).setTextColor(ContextCompat.getColor(view.context, R.color.gray_B9B9B9))
        } else {
            view.findViewById<TextView>(R.id.tv_time_end).setTextColor(ContextCompat.getColor(view.context, R.color.title_text))
            view.findViewById<TextView>(R.id.tv_time_start).setTextColor(ContextCompat.getColor(view.context, R.color.gray_B9B9B9))
        }
    }

}
