package com.brasaza.app.enterprise.track

import com.amap.api.navi.AmapNaviPage
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.EagleEyeModelActivity
import com.brasaza.app.enterprise.bizvehicle.activity.PursueVehicleActivity
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.TrackSteps
import com.brasaza.app.enterprise.tlmap.fragment.EagleEyeMapFragment
import com.brasaza.app.enterprise.tlmap.fragment.PurseVehicleMapFragment
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

import org.junit.Test

class PursueTest : AppTest() {
    @Test
    fun explore() {
        TrackSteps.deviceAt(39.92, 116.36)
        val detail = TrackSteps.vehicleDetail("京A12345")
        Host.tap(detail.findViewById(R.id.btn_nav))
        val pursue = Host.waitForScreen(PursueVehicleActivity::class.java)
        val map = pursue.supportFragmentManager.fragments.first { it is PurseVehicleMapFragment } as PurseVehicleMapFragment
        TrackSteps.pass(5)
        Host.waitFor(2000) { false }
        println("PURSUE " + Host.visibleText(pursue) + " toast=" + Host.lastToast() + " me=" + AMapHelper.getCurrentLocation())
        println("MAP lines=" + map.mMap!!.polylines.map { Triple(it.points.size, it.points.firstOrNull(), it.points.lastOrNull()) to it.isRemoved } + " markers=" + map.mMap!!.markers.map { it.position to it.isRemoved } + " device=" + map.deviceMarker?.position)
        Host.tap(pursue.findViewById(R.id.iv_btn_poi_police))
        Host.waitFor(3000) { false }
        println("POLICE markers=" + map.mMap!!.markers.map { it.position } + " toast=" + Host.lastToast())
        Host.tap(pursue.findViewById(R.id.iv_btn_navi))
        println("NAVI " + AmapNaviPage.getInstance().lastParams)
        Host.tapText(pursue.window.decorView, "鹰眼")
        val eagle = Host.waitForScreen(EagleEyeModelActivity::class.java)
        TrackSteps.pass(5)
        Host.waitFor(3000) { false }
        println("EAGLE " + Host.visibleText(eagle) + " toast=" + Host.lastToast())
        for (f in eagle.supportFragmentManager.fragments.filterIsInstance<EagleEyeMapFragment>())
            println("EMAP lines=" + f.mMap!!.polylines.map { it.points.size to it.isRemoved } + " markers=" + f.mMap!!.markers.map { it.position to it.isRemoved } + " cam=" + f.mMap!!.cameraPosition)
        Host.tap(eagle.findViewById(R.id.iv_btn_car_location))
        for (f in eagle.supportFragmentManager.fragments.filterIsInstance<EagleEyeMapFragment>())
            println("EMAP2 cam=" + f.mMap!!.cameraPosition)
    }
}
