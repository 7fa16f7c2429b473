/*
 * Tests the pursue screen, opened from a vehicle detail's navigation button, and the eagle-eye
 * screen opened from pursue. line takes the last polyline on a map that has not been removed, and
 * police collects the titles of live markers that carry a MarkerItem, so both read only what the
 * map currently shows. The first test follows the route, the toggling of the police search, the
 * navigation parameters and the eagle-eye camera. The second checks that a missing position of
 * mine or of the vehicle gives a toast and leaves navigation and the screen stack as they were.
 */
package com.brasaza.app.enterprise.track

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Polyline
import com.amap.api.navi.AmapNaviPage
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.EagleEyeModelActivity
import com.brasaza.app.enterprise.bizvehicle.activity.PursueVehicleActivity
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.TrackSteps
import com.brasaza.app.enterprise.tlmap.fragment.EagleEyeMapFragment
import com.brasaza.app.enterprise.tlmap.fragment.PurseVehicleMapFragment
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 12: pursue and eagle-eye, from the device info of a vehicle's detail. */
class PursueTest : AppTest() {
    /**
     * Polylines marked removed are skipped, and the last remaining one is taken as the route.
     */
    private fun line(map: AMap): Polyline? = map.polylines.lastOrNull { !it.isRemoved }

    /**
     * Markers without a MarkerItem give a null title and drop out, and the Set ignores duplicate
     * titles.
     */
    private fun police(map: AMap): Set<String> = map.markers.filter { !it.isRemoved }.mapNotNull { (it.`object` as? MarkerItem)?.title }.toSet()

    @Test
    fun pursueShowsMeTheVehiclePoliceAndTheRouteNavigatesAndEagleEyeFollows() {
        // My location is set before the detail opens, so pursue gets a fix of mine; the second
        // test leaves it unset.
        Host.locate(39.92, 116.36)
        val detail = TrackSteps.vehicleDetail("京A12345")
        Host.tap(detail.findViewById(R.id.btn_nav))
        val pursue = Host.waitForScreen(PursueVehicleActivity::class.java)
        val fragment = pursue.supportFragmentManager.fragments.filterIsInstance<PurseVehicleMapFragment>().single()
        val map = fragment.mMap!!
        // After 5000 ms of later tasks the route must start at my location and end at the vehicle
        // marker.
        Host.later(5000)
        val me = AMapHelper.getCurrentLocation()!!
        val vehicle = fragment.deviceMarker!!.position
        assertTrue(Host.waitFor { line(map) != null })
        assertEquals(listOf(me, vehicle), line(map)!!.points.let { listOf(it.first(), it.last()) })
        assertTrue(map.markers.filter { !it.isRemoved }.map { it.position }.contains(me))

        // Each tap on the police button searches anew; the next one hides the stations.
        repeat(2) {
            Host.tap(pursue.findViewById(R.id.iv_btn_poi_police))
            assertTrue(Host.waitFor { police(map).isNotEmpty() })
            assertEquals(setOf("东华门派出所", "前门派出所"), police(map))
            Host.tap(pursue.findViewById(R.id.iv_btn_poi_police))
            assertEquals(emptySet<String>(), police(map))
        }

        Host.tap(pursue.findViewById(R.id.iv_btn_navi))
        // lastParams holds the parameters of the latest navigation start, so its start and end
        // must be my fix and the vehicle.
        val navi = AmapNaviPage.getInstance().lastParams
        assertEquals(listOf(me, vehicle), listOf(navi.start.coordinate, navi.end.coordinate))

        Host.tapText(pursue.window.decorView, "鹰眼")
        val eagle = Host.waitForScreen(EagleEyeModelActivity::class.java)
        Host.later(5000)
        // Destructuring takes the first two EagleEyeMapFragments, in manager order, as the upper
        // and lower maps.
        val (top, bottom) = eagle.supportFragmentManager.fragments.filterIsInstance<EagleEyeMapFragment>().map { it.mMap!! }
        for (m in listOf(top, bottom)) {
            assertTrue(Host.waitFor { line(m) != null })
            assertEquals(listOf(me, vehicle), line(m)!!.points.let { listOf(it.first(), it.last()) })
        }
        // The lower map follows me, then the vehicle.
        assertEquals(me, bottom.cameraPosition.target)
        Host.tap(eagle.findViewById(R.id.iv_btn_car_location))
        assertEquals(vehicle, bottom.cameraPosition.target)
    }

    @Test
    fun withoutAPositionOfMineOrOfTheVehicleTheCodeSaysSo() {
        val detail = TrackSteps.vehicleDetail("京A12345")
        Host.tap(detail.findViewById(R.id.btn_nav))
        val pursue = Host.waitForScreen(PursueVehicleActivity::class.java)
        Host.later(5000)
        // With no route yet, the map shows no vehicle at a place of its own making.
        assertNull(pursue.supportFragmentManager.fragments.filterIsInstance<PurseVehicleMapFragment>().single().deviceMarker)
        // The loading dialog stays without a fix of mine; back closes it.
        ShadowDialog.getLatestDialog().onBackPressed()
        // The earlier navigation params are kept, so assertSame can show that the tap started no
        // navigation.
        val before = AmapNaviPage.getInstance().lastParams
        assertEquals("暂未获取到当前位置，请稍后再试", Host.toastAfter { Host.tap(pursue.findViewById(R.id.iv_btn_navi)) })
        assertSame(before, AmapNaviPage.getInstance().lastParams)

        pursue.finish()
        detail.finish()
        // With both screens finished, the current screen must be the main screen, and the vehicle
        // without a position is opened from it.
        val noPosition = TrackSteps.vehicleDetail("京C24680", Host.current() as MainActivity)
        assertEquals("无法获取车辆位置", Host.toastAfter { Host.tap(noPosition.findViewById(R.id.btn_nav)) })
        // The count stays at 1, so the tap on the vehicle without a position started no new pursue
        // screen.
        assertEquals(1, Host.screens().count { it is PursueVehicleActivity })
    }
}
