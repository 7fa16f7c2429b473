/*
 * Checks the vehicle detail screen. detail() fixes the phone position, opens the main screen and
 * then routes to the detail of one vehicle id. The tests cover switching devices and panels, a
 * vehicle with no location, plate or alarms, and the map-type, gas-station and location-mode
 * buttons. They also cover the countdown that reloads the detail, ignoring an alarm, and the
 * buttons that open other screens. Timing is driven by advancing the main Looper's clock, not by
 * real waiting.
 */
package com.brasaza.app.enterprise.vehicle

import android.content.DialogInterface
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.amap.api.maps.AMap
import com.brasaza.app.enterprise.bizalarm.activity.AlarmSettingActivity
import com.brasaza.app.enterprise.bizalarm.activity.TodayAlarmActivity
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.PursueVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.activity.SelectSharePersonActivity
import com.brasaza.app.enterprise.bizvehicle.activity.TrackActivity
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.commonbase.activity.ViewImgActivity
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.VehicleSteps
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

/** Job 9: the vehicle detail. */
class VehicleDetailTest : AppTest() {

    /**
     * The position is set before any screen opens. The location-mode test later reads it back as
     * the "me" marker through AMapHelper.getCurrentLocation.
     */
    private fun detail(vehicleId: Int): VehicleDetailActivity {
        Host.locate(39.91, 116.40)
        Host.mainScreen()
        ARouterHelper.toVehicleDetailActivity(vehicleId)
        return Host.waitForScreen(VehicleDetailActivity::class.java)
    }

    private fun text(screen: VehicleDetailActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheVehicleItsDevicesOnTheMapAndBothPanels() {
        val screen = detail(7)
        assertTrue(Host.waitFor { VehicleSteps.title(screen) == "京E55667" })
        assertEquals("1", text(screen, R.id.tv_alarm_num))
        // Vehicle 7 has two devices; the marker starts on the first device, K1.
        assertEquals(VehicleSteps.onMap(39.915, 116.445), screen.mapFragment!!.deviceMarker!!.position)
        assertTrue(Host.visibleText(screen).containsAll(listOf("设备：K1（有线）GT7001", "在线", "驶出围栏报警")))

        // The other device: its marker and its info.
        Host.tap(screen.findViewById(R.id.btn_change_device))
        // Picks the second device by its label in the dialog the change-device button opened.
        Host.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "K2（无线）GW7002")
        assertEquals(VehicleSteps.onMap(39.914, 116.443), screen.mapFragment!!.deviceMarker!!.position)
        assertTrue(Host.visibleText(screen).containsAll(listOf("设备：K2（无线）GW7002", "离线", "低电量报警")))

        // The vehicle panel, and its photo.
        Host.tap(screen.findViewById(R.id.btn_switch_vehicle_device))
        // After the tap the button text reads 车辆信息, and the panel shows the frame number, model
        // and owner.
        assertEquals("车辆信息", text(screen, R.id.btn_switch_vehicle_device))
        assertTrue(Host.visibleText(screen).containsAll(listOf("车架号：LBVNU79059SA00007", "宝马5系", "许亮  13911112007")))
        Host.tap(screen.findViewById(R.id.img_vehicle))
        val photo = Host.waitForScreen(ViewImgActivity::class.java).intent.getStringExtra("KEY_OF_INTENT_URL")
        // The photo screen gets the image address as the KEY_OF_INTENT_URL extra, ending in this
        // vehicle's id.
        assertTrue(photo!!.endsWith("/photo/7.png"))
    }

    @Test
    fun aVehicleWithoutPlateAlarmsOrDevices() {
        val screen = detail(9)
        // Vehicle 9 has no position, so the only sign to wait for is the toast.
        assertTrue(Host.waitFor { Host.lastToast() == "无法获取车辆位置" })
        assertEquals("京H44556", VehicleSteps.title(screen))
        // With no alarms, the alarm count view is not shown.
        assertFalse(screen.findViewById<View>(R.id.tv_alarm_num).isShown)
        // The first detail is finished before the second opens, so the sensor check below covers a
        // replaced listener, not two live screens.
        screen.finish()
        ARouterHelper.toVehicleDetailActivity(5)
        val noPlate = Host.waitForScreen(VehicleDetailActivity::class.java)
        assertTrue(Host.waitFor { Host.visibleText(noPlate).contains("车架号：LHGCV1658N8100005") })
        assertEquals("暂无车牌", VehicleSteps.title(noPlate))
        // The heading comes from one sensor listener: the second detail's replaced the first's.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)).listeners.distinct().size)
    }

    @Test
    fun mapTypeGasStationsLocationModesAndCountdownReload() {
        val screen = detail(1)
        assertTrue(Host.waitFor { VehicleSteps.title(screen) == "京A12345" })
        val map = screen.mapFragment!!.mMap!!
        Host.tap(screen.findViewById(R.id.iv_map_type))
        // Each tap of iv_map_type toggles the map between satellite and normal.
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.mapType)
        Host.tap(screen.findViewById(R.id.iv_map_type))
        assertEquals(AMap.MAP_TYPE_NORMAL, map.mapType)

        // Markers already on the map, so the check after the second tap shows that every
        // gas-station marker was removed.
        val before = map.markers.size
        Host.tap(screen.findViewById(R.id.iv_btn_gas_station))
        assertTrue(Host.waitFor { map.markers.size > before })
        Host.tap(screen.findViewById(R.id.iv_btn_gas_station))
        assertEquals(before, map.markers.size)

        // person and vehicle -> person -> vehicle -> both
        val vehicle = screen.mapFragment!!.deviceMarker!!.position
        val me = AMapHelper.getCurrentLocation()!!
        // Each tap moves one step in the cycle given in the comment above, so from "both" the
        // three taps must show me, the vehicle, then both. Comparing sets ignores marker order,
        // but any extra marker on the map fails.
        for (shown in listOf(listOf(me), listOf(vehicle), listOf(vehicle, me))) {
            Host.tap(screen.findViewById(R.id.btn_person_car_location))
            assertEquals(shown.toSet(), map.markers.map { it.position }.toSet())
        }

        // The countdown runs down from 15 s and reloads the detail at its end.
        assertEquals("15s", text(screen, R.id.tv_count_time))
        // Meanwhile another phone changes the remark.
        Host.apiCall("PUT", "/api/risk-api/v1/app_update_vehicle_info", "{\"vehicle_id\":\"1\",\"remark\":\"月底保养\"}")
        // Advancing the main Looper five seconds must move the countdown from 15s to 10s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("10s", text(screen, R.id.tv_count_time))
        assertTrue(Host.waitFor(20000) {
            // Each poll advances the clock one more second, so the countdown reaches its end and
            // the reload runs inside the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Host.visibleText(screen).contains("月底保养")
        })
    }

    @Test
    fun ignoringTheAlarmMessageClearsIt() {
        val screen = detail(7)
        assertTrue(Host.waitFor { text(screen, R.id.tv_alarm_msg) == "驶出围栏报警" })
        Host.tap(screen.findViewById(R.id.tv_ignore_alarm))
        // BUTTON_POSITIVE confirms the ignore dialog the tap opened.
        assertEquals("忽略成功", Host.toastAfter { Host.answerDialog(DialogInterface.BUTTON_POSITIVE) })
        assertTrue(Host.waitFor { !screen.findViewById<View>(R.id.ll_alarm).isShown })
    }

    @Test
    fun theButtonsOpenTheirScreens() {
        val screen = detail(1)
        assertTrue(Host.waitFor { VehicleSteps.title(screen) == "京A12345" })
        for ((button, opens) in listOf(
            R.id.iv_btn_track to TrackActivity::class.java,
            R.id.iv_btn_today_alarm to TodayAlarmActivity::class.java,
            R.id.btn_alarm_setting to AlarmSettingActivity::class.java,
            R.id.btn_share_position to SelectSharePersonActivity::class.java,
            R.id.btn_nav to PursueVehicleActivity::class.java
        )) {
            Host.tap(screen.findViewById(button))
            val opened = Host.waitForScreen(opens)
            // Missing extras count as zero, so each screen must be opened with at least one extra.
            assertNotEquals(0, opened.intent.extras?.size() ?: 0)
            // Finished before the next button, so the next waitForScreen finds the newly opened
            // screen.
            opened.finish()
        }
    }
}
