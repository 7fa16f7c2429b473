/*
 * Base fragment that owns the AMap taken from the child SupportMapFragment in its layout, plus the
 * markers and flags shared by map screens. setUpMapIfNeeded fetches the map in onViewCreated and
 * again in onResume, but only while mMap is null. initView applies the UI settings and records the
 * first user touch in mapIsTouched, which subclasses read before moving the camera. onDestroy
 * drops the map and removes the location callback.
 */
package com.brasaza.app.enterprise.tlmap.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.amap.api.maps.AMap
import com.amap.api.maps.SupportMapFragment
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.brasaza.app.enterprise.baselibrary.extension.getTAG
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.LocationCallback

open class BaseMapFragment : BaseFragment() {
	override fun getLayoutResId(): Int =
		R.layout.fragment_vehicle_map
	/**
	 * Null until the child map fragment is found and again after onDestroy, so callers go through
	 * mMap?.
	 */
	var mMap: AMap? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setUpMapIfNeeded()
	}

	override fun initView() {
		AMapHelper.initAMapUISetting(mMap?.uiSettings)
		// Any touch sets the flag for good; nothing in this class resets it.
		mMap?.setOnMapTouchListener {
			Log.d(getTAG(), "")
			mapIsTouched = true
		}
	}

	override fun onResume() {
		super.onResume()
		setUpMapIfNeeded()
	}

	override fun onDestroy() {
		// After this, every mMap?. call in these classes does nothing, and no fix reaches the
		// location callback.
		mMap = null
		AMapHelper.removeLocationCallback(locationCallback)
		super.onDestroy()
	}

	private fun setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			childFragmentManager.apply {
				(findFragmentById(R.id.map) as SupportMapFragment).also { mapFragment ->
					mMap = mapFragment.map
				}
			}
		}
	}

	/***********************************************************************************************************************/
	/**************************************** Marker option;** 地图操作 ***********************************************************/
	/***********************************************************************************************************************/

	/** What this map handed to AMapHelper.startAMapLocation; removed again at destroy. */
	protected var locationCallback: LocationCallback? = null
	protected var personMarker: Marker? = null
	protected var personDirectionMarker: Marker? = null
	var deviceMarker: Marker? = null

	protected val personMarkerOptions: MarkerOptions by lazy {
		val descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_my_location)
		AMapHelper.getCommomMarkerOption().icon(descriptor)
	}
	protected val personDirectionMarkerOptions: MarkerOptions by lazy {
		val descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_direction)
		AMapHelper.getCommomMarkerOption().icon(descriptor)
	}

	var isMapTypeNormal = true
	var mapIsTouched = false
	/**
	 * Flips between satellite and normal, keeping isMapTypeNormal in step for setMapTypeImg.
	 */
	fun changeMapType() {
		if (isMapTypeNormal) {
			mMap?.mapType = AMap.MAP_TYPE_SATELLITE
			isMapTypeNormal = false
		} else {
			mMap?.mapType = AMap.MAP_TYPE_NORMAL
			isMapTypeNormal = true
		}
	}

	fun showDeviceLocation(latLng: LatLng, direction: Float? = null) {
		deviceMarker?.remove()
		// Only one device marker exists at a time: the old one is removed before the new one is
		// added.
		deviceMarker = mMap?.addMarker(AMapHelper.createNormalMarkerOption(latLng, R.mipmap.ic_marker_mini_car))?.apply {
			// The angle allows for the camera bearing: direction 90 with bearing 30 gives 360 - 90
			// + 30 = 300.
			direction?.let { rotateAngle = 360 - it + (mMap?.cameraPosition?.bearing ?: 0F) }
		}
	}

	/**
	 * True only when the marker carries a MarkerItem whose type is set; any other object or none
	 * gives false.
	 */
	fun Marker.isNotPeopleOrVehicleMarker() = (`object` as? MarkerItem)?.type != null

	//设置地图、卫星切换ImgView
	fun setMapTypeImg(imageView: ImageView) {
		// The icon shows the other mode: satellite while the map is normal, normal while it is
		// satellite.
		if (isMapTypeNormal)
			imageView.setImageResource(R.mipmap.ic_map_type_satellite)
		else
			imageView.setImageResource(R.mipmap.ic_map_type_normal)
	}


}
