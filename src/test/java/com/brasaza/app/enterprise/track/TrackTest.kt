/*
 * Checks the history-track screen, opened from a vehicle detail and from an alarm detail. Each
 * test opens TrackActivity and reads the single TrackMapFragment's map through the helpers below.
 * It then changes the start or end time with TrackSteps.pickTime and checks the drawn polyline,
 * its start and end markers, the alarm markers and the messages shown. day() builds the date
 * strings the picks use, counted back from the current clock.
 */
package com.brasaza.app.enterprise.track

import android.widget.TextView

import com.amap.api.maps.model.Polyline
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.TrackActivity
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.TrackSteps
import com.brasaza.app.enterprise.tlmap.fragment.TrackMapFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

import java.text.SimpleDateFormat
import java.util.Date

/** Job 11: track playback, from the vehicle detail and from the alarm detail. */
class TrackTest : AppTest() {
    /**
     * Subtracts whole 24-hour spans from now and formats the result in the default time zone, so
     * day(0) is today and day(4) is four days back. The L suffix makes the product a Long, so
     * large counts cannot overflow an Int.
     */
    private fun day(daysAgo: Int) = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))

    /**
     * single() throws unless exactly one TrackMapFragment is attached.
     */
    private fun map(screen: TrackActivity) = screen.supportFragmentManager.fragments.filterIsInstance<TrackMapFragment>().single()

    /**
     * Only polylines that are not removed count. singleOrNull gives null both when none is drawn
     * and when more than one is, so a non-null result also means exactly one live line.
     */
    private fun line(screen: TrackActivity): Polyline? = map(screen).mMap!!.polylines.singleOrNull { !it.isRemoved }

    private fun text(screen: TrackActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun thePickedRangeDrawsItsTrackAndAlarms() {
        val detail = TrackSteps.vehicleDetail("京A12345")
        Host.tap(detail.findViewById(R.id.iv_btn_track))
        val screen = Host.waitForScreen(TrackActivity::class.java)
        assertEquals("历史轨迹", text(screen, R.id.tv_title_bar_title))
        // The last three days at first.
        assertTrue(Host.waitFor { line(screen) != null })
        // The point count of the default range's line, compared below once the range is narrowed.
        val threeDays = line(screen)!!.points.size
        // An accepted pick returns an empty string, while a refused pick returns the refusal text
        // (see the second test).
        assertEquals("", TrackSteps.pickTime(screen, R.id.tv_time_start, "${day(0)} 00:00"))
        assertEquals("${day(0)}\n00:00", text(screen, R.id.tv_time_start))
        // Starting at today 00:00 shortens the range, so the redrawn line must have fewer points
        // than threeDays.
        assertTrue(Host.waitFor { line(screen).let { it != null && it.points.size < threeDays } })
        val points = line(screen)!!.points
        // The two markers must sit, in order, on the first and last points of the redrawn line.
        assertEquals(listOf(points.first(), points.last()), map(screen).startAndEndMarkers.map { it.position })
        // Today's three alarms of this vehicle.
        Host.tap(screen.findViewById(R.id.switch_alarm))
        assertEquals(3, map(screen).alarmMarkers.size)
    }

    @Test
    fun anEndBeforeTheStartIsRefusedAndAnEmptyRangeSaysSo() {
        // This vehicle stopped sending a day ago.
        val alarm = TrackSteps.alarmDetail("京C24680")
        Host.tap(alarm.findViewById(R.id.iv_btn_track))
        val screen = Host.waitForScreen(TrackActivity::class.java)
        assertTrue(Host.waitFor { line(screen) != null })
        // Kept so the test can show that a refused pick leaves the end field unchanged.
        val end = text(screen, R.id.tv_time_end)
        assertEquals("开始时间不能大于结束时间", Host.toastAfter {
            // An end four days back falls before the start, so the same refusal text is both
            // returned and shown as a toast.
            assertEquals("开始时间不能大于结束时间", TrackSteps.pickTime(screen, R.id.tv_time_end, "${day(4)} 00:00"))
        })
        // After a refusal the picker dialog stays open, so it is closed with its own cancel view.
        val picker = ShadowDialog.getLatestDialog()
        assertTrue(picker.isShowing)
        assertEquals(end, text(screen, R.id.tv_time_end))
        Host.tap(picker.findViewById(R.id.tv_cancel))
        // This vehicle's data stops a day ago, so a range starting at today 00:00 holds no points,
        // and the old line must go.
        assertEquals("该时间段内暂无历史轨迹数据", Host.toastAfter { TrackSteps.pickTime(screen, R.id.tv_time_start, "${day(0)} 00:00") })
        assertTrue(Host.waitFor { line(screen) == null })
    }
}
