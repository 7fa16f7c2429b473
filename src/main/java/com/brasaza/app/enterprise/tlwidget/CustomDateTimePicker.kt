/*
 * A five-wheel date and time picker built on WheelPicker. The lists are strings, zero-padded
 * except for years. index holds each wheel's position, and the selected getters read the lists
 * through it. Range setters rebuild the lists, setSelectedItem fixes the positions, and
 * makeCenterView builds the wheels from both. Turning the year or month wheel refills the days and
 * clamps the day position.
 */
package com.brasaza.app.enterprise.tlwidget

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.widget.WheelView

/**
 * 年月日时分滚轮选择器；内容布局中滚轮位于第 0、2、4、6、8 个子视图，其间为标签
 */
class CustomDateTimePicker(activity: Activity, @Suppress("unused") private val mode: Int) : WheelPicker(activity) {

    interface OnWheelListener {
        fun onYearWheeled(index: Int, year: String)
        fun onMonthWheeled(index: Int, month: String)
        fun onDayWheeled(index: Int, day: String)
        fun onHourWheeled(index: Int, hour: String)
        fun onMinuteWheeled(index: Int, minute: String)
    }

    val years = ArrayList<String>()
    val months = (1..12).map { two(it) }
    val days = ArrayList<String>()
    val hours = ArrayList<String>()
    val minutes = ArrayList<String>()

    private var startYear = 2010
    private var endYear = 2030
    private var labels = arrayOf("年", "月", "日", "时", "分")
    private var resetWhileWheel = true
    private var onWheelListener: OnWheelListener? = null
    /**
     * Selected position per wheel, in the order year, month, day, hour, minute.
     */
    private var index = intArrayOf(0, 0, 0, 0, 0)
    private val wheels = arrayOfNulls<WheelView>(5)

    /**
     * Runs after the fields above are set, which it needs. It fills years 2010–2030, hours 00–23
     * and minutes 00–59.
     */
    init {
        setDateRangeStart(startYear, 1, 1)
        setTimeRangeStart(0, 0)
        setTimeRangeEnd(23, 59)
    }

    val selectedYear: String get() = years[index[0]]
    val selectedMonth: String get() = months[index[1]]
    /**
     * Clamped because the day list can shrink below a stored position.
     */
    val selectedDay: String get() = days[index[2].coerceAtMost(days.size - 1)]
    val selectedHour: String get() = hours[index[3]]
    val selectedMinute: String get() = minutes[index[4]]

    /**
     * Rebuilds years from year through endYear. For example, 2015 gives "2015" to "2030"; a start
     * after endYear leaves the list empty.
     */
    fun setDateRangeStart(year: Int, month: Int, day: Int) {
        startYear = year
        fillYears()
    }

    fun setDateRangeEnd(year: Int, month: Int, day: Int) {
        endYear = year
        fillYears()
    }

    fun setTimeRangeStart(hour: Int, minute: Int) {
        // Lower bounds: setTimeRangeStart(8, 30) gives hours 08–23 and minutes 30–59.
        hours.clear(); hours.addAll((hour..23).map { two(it) })
        minutes.clear(); minutes.addAll((minute..59).map { two(it) })
    }

    fun setTimeRangeEnd(hour: Int, minute: Int) {
        // The upper bounds keep the current first entries, so call this after setTimeRangeStart.
        // Start (8, 30) then end (18, 45) gives hours 08–18 and minutes 30–45, and the minute
        // bounds apply to every hour.
        val firstHour = hours.firstOrNull()?.toInt() ?: 0
        val firstMinute = minutes.firstOrNull()?.toInt() ?: 0
        hours.clear(); hours.addAll((firstHour..hour).map { two(it) })
        minutes.clear(); minutes.addAll((firstMinute..minute).map { two(it) })
    }

    fun setResetWhileWheel(resetWhileWheel: Boolean) {
        this.resetWhileWheel = resetWhileWheel
    }

    fun setLabel(year: String, month: String, day: String, hour: String, minute: String) {
        labels = arrayOf(year, month, day, hour, minute)
    }

    fun setOnWheelListener(listener: OnWheelListener) {
        onWheelListener = listener
    }

    fun setSelectedItem(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        // Unknown years fall to position 0, and months are clamped to 0–11.
        index[0] = years.indexOf(year.toString()).coerceAtLeast(0)
        index[1] = (month - 1).coerceIn(0, 11)
        // Days are refilled for the new year and month before the day is clamped. For example,
        // (2024, 2, 30) gives 29 days and the day "29".
        fillDays()
        index[2] = (day - 1).coerceIn(0, days.size - 1)
        index[3] = hours.indexOf(two(hour)).coerceAtLeast(0)
        index[4] = minutes.indexOf(two(minute)).coerceAtLeast(0)
        // The wheels are null until makeCenterView, so before that only the positions change.
        wheels.forEachIndexed { i, wheel -> wheel?.setItems(itemsOf(i), index[i]) }
    }

    override fun makeCenterView(): View {
        fillDays()
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.HORIZONTAL
        for (i in 0 until 5) {
            val wheel = createWheelView()
            wheel.setItems(itemsOf(i), index[i])
            wheel.setOnItemSelectListener { selected -> onWheeled(i, selected) }
            wheels[i] = wheel
            layout.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            layout.addView(createLabelView(labels[i]))
        }
        return layout
    }

    override fun onSubmit() = Unit

    private fun onWheeled(wheel: Int, selected: Int) {
        index[wheel] = selected
        if (wheel <= 1) {
            // Year and month decide how many days there are.
            fillDays()
            // The day is either reset to the first day or clamped. Day "31" in January, moved to
            // February 2023, clamps to "28".
            if (resetWhileWheel) index[2] = 0
            index[2] = index[2].coerceAtMost(days.size - 1)
            wheels[2]?.setItems(days, index[2])
        }
        val item = itemsOf(wheel)[index[wheel]]
        onWheelListener?.apply {
            when (wheel) {
                0 -> onYearWheeled(selected, item)
                1 -> onMonthWheeled(selected, item)
                2 -> onDayWheeled(selected, item)
                3 -> onHourWheeled(selected, item)
                else -> onMinuteWheeled(selected, item)
            }
        }
    }

    private fun itemsOf(wheel: Int): List<String> = when (wheel) {
        0 -> years
        1 -> months
        2 -> days
        3 -> hours
        else -> minutes
    }

    private fun fillYears() {
        years.clear()
        years.addAll((startYear..endYear).map { it.toString() })
    }

    private fun fillDays() {
        // Falls back to startYear when the year list is empty or the position is out of range.
        val year = years.getOrNull(index[0])?.toInt() ?: startYear
        val count = java.util.Calendar.getInstance().run {
            // Calendar months count from 0, like index[1]. For example, year 2024 with index 1
            // gives February, with 29 days.
            clear()
            set(year, index[1], 1)
            getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
        }
        days.clear()
        days.addAll((1..count).map { two(it) })
    }

    private fun two(value: Int) = if (value < 10) "0$value" else value.toString()
}
