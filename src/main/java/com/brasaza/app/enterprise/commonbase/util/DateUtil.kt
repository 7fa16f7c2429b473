/*
 * Converts between Date values and text with SimpleDateFormat patterns kept as string constants,
 * and reads the current year, month and day from a fresh Calendar. str2str chains str2date into
 * date2str, and getCurrentDate passes the current Calendar time to date2str. Every call builds its
 * own formatter, so no formatter state is shared between calls. A null input or a failed parse
 * gives null instead of throwing.
 */
package com.brasaza.app.enterprise.commonbase.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    val FORMAT_CN_LONG = "yyyy-MM-dd HH:mm"
    val FORMAT_CN_LONG2 = "yyyy/MM/dd HH:mm:ss"
    val FORMAT_CN_SHORT = "yyyy-MM-dd"
    val FORMAT_CN_SHORT1 = "HH:mm"

    val FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ssZ"
    val FORMAT_UTC_OLD = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    /**
     * Holds the same pattern as FORMAT_UTC, and str2date uses it as the fallback pattern when the
     * requested pattern does not parse.
     */
    val FORMAT_UTC_ADD_8 = "yyyy-MM-dd'T'HH:mm:ssZ"
    val FORMAT_UTC_ADD_8_2 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ"
    val FORMAT_UTC_SHORT = "yyyy-MM-dd'T'HH:mm"
    val FORMAT_UTC_SHORT2 = "yyyy-MM-dd'T'HH:mm:ss"

    val FORMAT_YEAR = "yyyy"
    val FORMAT_MONTH = "MM"
    val FORMAT_DAY = "dd"
    val FORMAT_HOUR = "HH"
    val FORMAT_MIN = "mm"

    fun getCurrentDate(format: String = DateUtil.FORMAT_CN_LONG): String? {
        val calendar = Calendar.getInstance()
        return date2str(calendar.time, format)
    }

    fun str2str(str: String?, fromFormat: String, toFormat: String): String? {
        return date2str(str2date(str, fromFormat), toFormat)
    }

    fun date2str(date: Date?, format: String): String? {
        if (date == null) {
            return null
        }
        val sdf = SimpleDateFormat()
        // Only FORMAT_UTC_OLD, compared without regard to case, gets the fixed GMT+8:00 zone;
        // every other pattern formats in the device's default zone.
        if (format.equals(DateUtil.FORMAT_UTC_OLD, ignoreCase = true))
        //格式化为以Z结尾的utc格式时间时，要使用GMT+8:00的时区
            sdf.timeZone = TimeZone.getTimeZone("GMT+8:00")
        sdf.applyPattern(format)
        return sdf.format(date)
    }

    fun str2date(str: String?, format: String): Date? {
        if (str == null) {
            return null
        }
        // Parsing uses the device's default locale. DateFormat.parse(String) needs only a leading
        // match, so text after the matched part is ignored rather than rejected.
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        var date: Date? = null
        try {
            date = sdf.parse(str)
        } catch (e: ParseException) {
            e.printStackTrace()
        } finally {
            // 按给定格式解析不出结果时，改用FORMAT_UTC_ADD_8再解析一次
            if (date == null) {
                sdf.applyPattern(DateUtil.FORMAT_UTC_ADD_8)
                try {
                    date = sdf.parse(str)
                } catch (e2: ParseException) {
                    e2.printStackTrace()
                }
            }
        }

        return date
    }

    val cNYear: Int
        get() = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Calendar.MONTH counts from 0, so January reads as 0 and is returned as 1. Each getter builds
     * a new Calendar, so reading year, month and day one after another does not sample a single
     * instant.
     */
    val cNMonth: Int
        get() = Calendar.getInstance().get(Calendar.MONTH) + 1

    val cNDay: Int
        get() = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
}
