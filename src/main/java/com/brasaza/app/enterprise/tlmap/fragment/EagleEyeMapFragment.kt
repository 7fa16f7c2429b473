/*
 * Shows a tracked vehicle's route and the user's own position on an AMap map. initView sets up
 * marker and map clicks to show and hide info windows, uses heading changes to rotate the
 * direction marker, and starts location updates that redraw the person markers on each fix.
 * setNewData stores the vehicle position, shows it and redraws the track. moveToPerson and
 * moveToVehicle center the camera and record which target later track updates keep centered.
 */
package com.brasaza.app.enterprise.tlmap.fragment

import android.view.MotionEvent
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.adapter.GasPOIWindowAdapter
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.LocationCallback
import com.brasaza.app.enterprise.tlmap.util.OnDegreeChangedListener

/**
 * 鹰眼跟踪页面地图对象
 */
class EagleEyeMapFragment : BaseMapFragment() {

    /**
     * Picks the point showTrack re-centers on once the map has been touched or is in detail mode.
     */
    private var isShowVehicle = false
    var myLocation: LatLng? = null
    private var vehicleLocation: LatLng? = null
    private var lastPolyline: Polyline? = null
    /**
     * Called just once, on the first location fix, and may receive null.
     */
    var onFirstLocation: ((LatLng?) -> Unit) = {}
    private var isFirstLocation: Boolean = true
    var isDetail = false

    private var lastClickMarker: Marker? = null

    override fun initView() {
        super.initView()

        mMap?.setInfoWindowAdapter(GasPOIWindowAdapter(mMap!!))
        //点击Marker时,展示InfoWindow
        mMap?.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // Info windows open only in detail mode; lastClickMarker remembers the open one so
                // a map click can hide it.
                if (isDetail) {
                    if (!marker.isInfoWindowShown) {
                        marker.showInfoWindow()
                        lastClickMarker = marker
                    }
                }
                // Returning true marks the click as handled, so the map's default marker-click
                // behaviour does not run.
                return true
            }
        })

        //点击地图时,隐藏选中的marker的InfoWindow
        mMap?.setOnMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                lastClickMarker?.hideInfoWindow()
            }

        })

        //根据方向变化旋转人物方向Marker
        AMapHelper.onDegreeChangedListener = (object : OnDegreeChangedListener {
            override fun onChanged(degree: Double) {
                // The heading is subtracted from 360 and the camera bearing added, e.g. degree 90
                // with bearing 30 gives 300.
                personDirectionMarker?.rotateAngle = (360 - degree + (mMap?.cameraPosition?.bearing ?: 0f)).toFloat()
            }
        })
        AMapHelper.getDirection()

        //初始化定位
        AMapHelper.startAMapLocation(mMap, callback = object : LocationCallback {
            override fun callback(latLng: LatLng?) {
                myLocation = latLng
                if (isFirstLocation) {
                    onFirstLocation.invoke(latLng)
                    isFirstLocation = false
                }

                // Each fix removes the old marker before adding a new one, so only one person
                // marker and one direction marker exist at a time.
                personMarker?.remove()
                personMarker = (
                        mMap?.addMarker(personMarkerOptions.position(latLng))
                )

                personDirectionMarker?.remove()
                personDirectionMarker = (
                        mMap?.addMarker(personDirectionMarkerOptions.position(latLng))
                )

            }
        }.also { locationCallback = it })
    }

    fun setNewData(points: List<LatLng>, vehicleLocation: LatLng) {
        this.vehicleLocation = vehicleLocation

        //显示位置信息
        showDeviceLocation(vehicleLocation)
        //显示行驶轨迹
        showTrack(points)
    }

    fun moveToPerson() {
        if (myLocation != null) {
            AMapHelper.setPointInCenterAnimate(mMap, myLocation!!, true)
            isShowVehicle = false
        }
    }

    fun moveToVehicle() {
        if (vehicleLocation != null) {
            AMapHelper.setPointInCenterAnimate(mMap, vehicleLocation!!, true)
            isShowVehicle = true
        }
    }

    private fun showTrack(localPoints: List<LatLng>) {
        val polyline = mMap?.addPolyline(
                PolylineOptions()
                        .addAll(localPoints)
                        .width(ScreenUtil.dip(16))
                        .setCustomTexture(
                                BitmapDescriptorFactory.fromResource(R.mipmap.ic_texture_map_line)
                        )
        )
        // The new polyline is drawn first, then the previous one is removed, leaving only the
        // latest track.
        lastPolyline?.remove()
        lastPolyline = polyline
        // While the map is untouched and not in detail mode, the camera fits the whole track and
        // all gestures are turned off; the empty touch listener replaces any earlier one.
        if (!mapIsTouched && !isDetail) {
            AMapHelper.setAllPointInMap(mMap, localPoints)

            //不能滑动地图状态
            mMap?.setOnMapTouchListener(object : AMap.OnMapTouchListener {
                override fun onTouch(event: MotionEvent) {

                }
            })
            mMap?.uiSettings?.setAllGesturesEnabled(false)
        } else {
            if (isShowVehicle) {
                vehicleLocation?.let {
                    // Centers at zoom 16 without animation.
                    AMapHelper.setPointInCenterAnimate(mMap, it, false, 16f)
                }
            } else {
                myLocation?.let {
                    AMapHelper.setPointInCenterAnimate(mMap, it, false, 16f)
                }
            }
        }
    }

}
