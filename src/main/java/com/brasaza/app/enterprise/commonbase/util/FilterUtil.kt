/*
 * Builds AlarmFilterCondition objects whose date bounds are FORMAT_CN_SHORT strings taken from
 * DateUtil, and joins alarm-type keys into a query fragment. Each call returns a new condition
 * object.
 */
package com.brasaza.app.enterprise.commonbase.util

import com.brasaza.app.enterprise.commonbase.modle.AlarmFilterCondition
import com.brasaza.app.enterprise.commonbase.modle.KeyValue

import java.util.Calendar
import java.util.Date

object FilterUtil {

    fun getAlarmDefaultFilter(): AlarmFilterCondition {
        // Covers seven days that end today, with today counted as one of the seven.
        return getLookAlarmDetailFilter(7)
    }

    fun getTodayAlarmFilter(vehicleId: Int): AlarmFilterCondition {
        val condition = AlarmFilterCondition()
        condition.vehicle_id = vehicleId
        // Start and end are both today, so the range spans one day, and status is left unset,
        // unlike in getLookAlarmDetailFilter.
        condition.start_date = DateUtil.getCurrentDate(DateUtil.FORMAT_CN_SHORT)
        condition.end_date = DateUtil.getCurrentDate(DateUtil.FORMAT_CN_SHORT)
        return condition
    }

    /**
     * 查看详情的筛选默认
     */
    fun getLookAlarmDetailFilter(day: Int): AlarmFilterCondition {
        val currentDate = DateUtil.getCurrentDate(DateUtil.FORMAT_CN_SHORT)
        val calendar = Calendar.getInstance()
        val date = Date()
        calendar.time = date
        // Going back day - 1 days keeps today inside the range: day = 7 puts the start six days
        // back, and day = 1 makes start equal to end.
        calendar.add(Calendar.DAY_OF_MONTH, -(day - 1))
        val s = DateUtil.date2str(calendar.time, DateUtil.FORMAT_CN_SHORT)

        val condition = AlarmFilterCondition()
        condition.start_date = s
        condition.end_date = currentDate
        condition.status = arrayListOf(0, 1)
        return condition
    }

    fun getAlarmParams(list: List<KeyValue>?): String {
        if (list.isNullOrEmpty()) {
            return ""
        }
        val buffer = StringBuffer()
        // Places the separator only between keys, so keys A, B and C give
        // "A&alarm_type=B&alarm_type=C", with no parameter name before the first key.
        list.forEachIndexed { index, keyValue ->
            buffer.append(keyValue.key)
            if (index != list.size - 1) {
                buffer.append("&alarm_type=")
            }

        }
        return String(buffer)
    }
}
