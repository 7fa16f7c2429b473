/*
 * Shows one alarm on the map: an alarm marker whose info window GasPOIWindowAdapter renders, the
 * device's car marker, and a textured polyline of the device positions received so far. setData
 * draws at once or keeps the detail for initData, depending on isInitViewOk. Each setContent
 * replaces the alarm marker, extends the device path and fits the camera to both points unless the
 * map was touched.
 */
package com.brasaza.app.enterprise.tlmap.fragment

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.commonbase.modle.AlarmDetail
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.adapter.GasPOIWindowAdapter
import com.brasaza.app.enterprise.tlmap.extension.toLatlng
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.model.MarkerType
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.isValid

class AlarmMapFragment : BaseMapFragment() {

	/**
	 * Held only when setData arrives before the view is ready; initData draws it later.
	 */
	private var alarmDetail: AlarmDetail? = null

	override fun initView() {
		super.initView()
		mMap?.setInfoWindowAdapter(GasPOIWindowAdapter(mMap!!))
		mMap?.setOnMapClickListener(object : AMap.OnMapClickListener {
			override fun onMapClick(latLng: LatLng?) {
				hideLastClickMarkerInfowindow()
			}
		})
		mMap?.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
			// Returning true consumes the click, so the SDK's own handling is skipped; the marker
			// is remembered so a map tap can hide its window.
			override fun onMarkerClick(marker: Marker?): Boolean {
				if (!marker!!.isInfoWindowShown) marker.showInfoWindow()
				lastClickMarker = marker
				AMapHelper.setPointInCenterAnimate(mMap, marker.position, true)
				return true
			}
		})
	}

	override fun initData() {
		alarmDetail?.let { setContent(it) }
	}

	private var lastClickMarker: Marker? = null
	private fun hideLastClickMarkerInfowindow() {
		lastClickMarker?.hideInfoWindow()
	}

	fun setData(data: AlarmDetail?) {
		data ?: return
		if (isInitViewOk) {
			setContent(data)
		} else {
			alarmDetail = data
		}
	}

	private var linePath: Polyline? = null
	fun refreshPathLine(data: ArrayList<LatLng>) {
		// The old line is removed even when data is empty, so an empty list clears the path.
		linePath?.remove()
		if (data.isNotEmpty()) {
			val polyLineOption = PolylineOptions()
					.addAll(data)
					.width(ScreenUtil.dip(12))
					.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.ic_blue_white_arrow))
			linePath = mMap?.addPolyline(polyLineOption)
		}
	}

	private var markers = ArrayList<Marker>()
	private val currentDevicePaths = ArrayList<LatLng>()

	private fun setContent(data: AlarmDetail) {
		// Missing coordinates become 0.0; the toLatlng and isValid checks below then decide
		// whether each point is drawn.
		val point: Position =
			Position(
				latitude = data.alarm_msg_dto?.latitude
					?: 0.0, longitude = data.alarm_msg_dto?.longitude ?: 0.0
			)
		val devicePoint = Position(
			latitude = data.latitude ?: 0.0, longitude = data.longitude ?: 0.0
		)
		// Only the alarm marker lives in markers, so it is replaced on every call; the device
		// marker is handled by showDeviceLocation.
		markers.forEach { it.remove() }
		markers.clear()
		val perMarkerOptions = ArrayList<MarkerOptions>()
		val pointInMapRect = ArrayList<LatLng>()
		//报警点判断
		if (point.toLatlng()?.isValid() == true) {
			perMarkerOptions.add(
				AMapHelper.createNormalMarkerOption(
					point.toLatlng()!!, R.mipmap.ic_marker_alarm, 0.5F, 1F
				)
			)
			pointInMapRect.add(point.toLatlng()!!)
		}
		if (devicePoint.toLatlng()?.isValid() == true) {
			showDeviceLocation(devicePoint.toLatlng()!!)
			pointInMapRect.add(devicePoint.toLatlng()!!)
		}

		if (perMarkerOptions.isNotEmpty())
			// With an invalid alarm point nothing is added, markers stays empty, and the
			// firstOrNull below does nothing.
			markers = mMap?.addMarkers(perMarkerOptions, false) ?: ArrayList()
		// The alarm marker carries its item, so its info window (GasPOIWindowAdapter) shows the place and navigation.
		markers.firstOrNull()?.`object` = point.toLatlng()?.let { MarkerItem(MarkerType.CUSTOM_POI, data.alarm_msg_dto?.alarm_location ?: "", "", it) }
		val deviceLatLng = devicePoint.toLatlng()
		if (deviceLatLng.isValid()) {
			// currentDevicePaths is never cleared here, so each call extends the track: three
			// updates give a line through three points.
			currentDevicePaths.add(deviceLatLng!!)
			refreshPathLine(currentDevicePaths)
		}
		// Once the user has touched the map, the camera is no longer moved to fit the points.
		if (!mapIsTouched) AMapHelper.setAllPointInMap(
			mMap, pointInMapRect.filter { it.isValid() }, ScreenUtil.dip(70)
		)
	}
}
