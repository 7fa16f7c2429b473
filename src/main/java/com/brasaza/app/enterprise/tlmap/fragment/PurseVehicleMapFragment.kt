/*
 * Draws a vehicle's track on an AMap map, follows the user's own position and heading, and toggles
 * police-station markers around the vehicle's last known position. initView wires the compass, the
 * first-location callback and the click handling. setNewData then supplies each track together
 * with the device position that showPolice searches around. The shared hasShowPolice flag is
 * flipped by showHidePolice, reported through onShowPoliceChange, and stops showTrack from
 * refitting the camera while police markers are visible.
 */
package com.brasaza.app.enterprise.tlmap.fragment

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.adapter.PolicePOIWindowAdapter
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.model.MarkerType
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.LocationCallback
import com.brasaza.app.enterprise.tlmap.util.MapConstant
import com.brasaza.app.enterprise.tlmap.util.OnDegreeChangedListener
import com.brasaza.app.enterprise.tlmap.util.isValid

class PurseVehicleMapFragment : BaseMapFragment() {
    /**
     * Only one track is kept on the map, and each new polyline replaces this one.
     */
    private var lastPolyline: Polyline? = null
    private var policeMarkers = ArrayList<Marker>()
    private val smallPoliceIcon = R.mipmap.ic_marker_police_small
    private val bigPoliceIcon = R.mipmap.ic_marker_police_big
    /**
     * The most recently clicked marker, kept so its enlarged icon can be shrunk back on the next
     * marker or map click.
     */
    private var lastClickMarker: Marker? = null
    private var deviceLocation: LatLng? = null

    var onFirstLocation: (latLng: LatLng?) -> Unit = {}
    /**
     * Once the first valid fix has been handled, later fixes no longer move the markers or the
     * camera through this callback.
     */
    var isFirstLocation = true
    override fun initView() {
        super.initView()

        AMapHelper.onDegreeChangedListener = (object : OnDegreeChangedListener {
            override fun onChanged(degree: Double) {
                //值传方的方向在地图转动情况下会和地图方向相反
                //将值传方的方向与地图旋转角度相加，确保在地图转动的情况下磁力仪与地图正北方向指向一致
                val realDriection = 360 - degree
                personDirectionMarker?.rotateAngle = (realDriection + (mMap?.cameraPosition?.bearing ?: 0f)).toFloat()
            }
        })
        AMapHelper.getDirection()
        AMapHelper.startAMapLocation(mMap, callback = object : LocationCallback {
            override fun callback(latLng: LatLng?) {
                // Only a valid fix that arrives while isFirstLocation is still true recreates the
                // person and direction markers and centres the map.
                if (latLng.isValid() && isFirstLocation) {
                    personMarker?.remove()
                    personMarker = mMap?.addMarker(personMarkerOptions.position(latLng))
                    personDirectionMarker?.remove()
                    personDirectionMarker = mMap?.addMarker(personDirectionMarkerOptions.position(latLng))
                    AMapHelper.setPointInCenterAnimate(mMap, latLng!!, false)
                    onFirstLocation.invoke(latLng)
                    isFirstLocation = false
                }
            }

        }.also { locationCallback = it })
        mMap?.setOnMapClickListener {
            hideLastClickMarkerInfowindow()
        }
        mMap?.setOnMarkerClickListener {
            if (!it.isInfoWindowShown) it.showInfoWindow()
            // The previously clicked marker goes back to the small icon with a centred anchor,
            // while a newly clicked police-type marker gets the big pin anchored at its bottom
            // edge. Returning true consumes the click.
            if (lastClickMarker != null && lastClickMarker!!.isNotPeopleOrVehicleMarker()) {
                lastClickMarker!!.setIcon(BitmapDescriptorFactory.fromResource(smallPoliceIcon))
                lastClickMarker!!.setAnchor(0.5f, 0.5f)
            }
            if (it.isNotPeopleOrVehicleMarker()) {
                it.setIcon(BitmapDescriptorFactory.fromResource(bigPoliceIcon))
                it.setAnchor(0.5f, 1f)
            }
            lastClickMarker = it
            AMapHelper.setPointInCenterAnimate(mMap, it.position, true)
            true
        }
        mMap?.setInfoWindowAdapter(PolicePOIWindowAdapter(activity!!, mMap!!))

        // Redraws the stored vehicle position if setNewData has already supplied one.
        deviceLocation?.let { showDeviceLocation(it) }

    }


    var onShowPoliceChange: (hasShowPolice: Boolean) -> Unit = {}

    private var hasShowPolice = false
    fun showHidePolice() {
        if (hasShowPolice) hidePolice() else showPolice(true)
    }

    /**
     * The position is stored after drawing so that a later showPolice searches around the newest
     * vehicle location.
     */
    fun setNewData(points: List<LatLng>, deviceLocation: LatLng) {
        showDeviceLocation(deviceLocation)
        showTrack(points)
        this.deviceLocation = deviceLocation
    }

    private fun showTrack(points: List<LatLng>) {
        val polylineOptions = PolylineOptions().addAll(points).width(ScreenUtil.dip(16)).setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.ic_texture_map_line))
        val polyline = mMap?.addPolyline(polylineOptions)
        // The camera fits the whole track only while the user has not touched the map and no
        // police markers are shown.
        if (!mapIsTouched && !hasShowPolice) {
            AMapHelper.setAllPointInMap(mMap, points)
        }
        // The new polyline is added before the old one is removed, so a track is on screen
        // throughout the swap.
        lastPolyline?.remove()
        lastPolyline = polyline
    }

    private fun showPolice(showLoading: Boolean = false) {
        val deviceLocation = this.deviceLocation
        // Without a vehicle position there is nothing to search around. A toast appears only when
        // the call asked for loading feedback.
        if (deviceLocation == null) {
            if (showLoading) ToastUtil.showShortToast("暂未获取到车辆位置")
            return
        }
        if (showLoading) showProgressDialog()
        //130501：高德POI分类中的公安警察
        AMapHelper.searchPOIs(deviceLocation, MapConstant.POI_POLICE_STATION, {
            dismissProgressDialog()
            // An empty result with showLoading set shows a toast and leaves hasShowPolice
            // unchanged.
            if (it.isEmpty() && showLoading) {
                ToastUtil.showShortToast("获取车辆附近警点失败，请稍后再试")
                return@searchPOIs
            }
            policeMarkers.clear()
            it.forEach {
                val options = AMapHelper.createNormalMarkerOption(LatLng(it.latLonPoint.latitude, it.latLonPoint.longitude), smallPoliceIcon)
                val marker = mMap!!.addMarker(options)
                // The MarkerItem carries the title, snippet and phone number for the info window
                // adapter to read.
                marker?.`object` = MarkerItem(MarkerType.CUSTOM_POI, it.title, it.snippet, marker.position, it.tel)
                policeMarkers.add(marker)
            }
            AMapHelper.setPointInCenterAnimate(mMap, deviceLocation)
            hasShowPolice = true
            onShowPoliceChange.invoke(hasShowPolice)
        }, {
            if (showLoading) {
                dismissProgressDialog()
                ToastUtil.showShortToast("获取车辆附近警点失败，请稍后再试")
            }
        })
    }

    /**
     * Called on a map click; it closes the open info window and shrinks a police-type marker back
     * to the small icon.
     */
    private fun hideLastClickMarkerInfowindow() {
        if (lastClickMarker != null) {
            lastClickMarker!!.hideInfoWindow()
            if (lastClickMarker!!.isNotPeopleOrVehicleMarker()) {
                lastClickMarker!!.setIcon(BitmapDescriptorFactory.fromResource(smallPoliceIcon))
                lastClickMarker!!.setAnchor(0.5f, 0.5f)
            }
        }
    }

    /**
     * Removes every police marker and reports the hidden state to onShowPoliceChange.
     */
    private fun hidePolice() {
        policeMarkers.forEach { it.remove() }
        hasShowPolice = false
        onShowPoliceChange.invoke(hasShowPolice)
    }

}
