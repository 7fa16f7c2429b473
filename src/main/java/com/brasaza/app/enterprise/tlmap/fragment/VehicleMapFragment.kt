/*
 * Shows one map with the user's own position and heading, a vehicle device, other people's shared
 * positions with name labels and heading arrows, an optional route line and optional nearby gas
 * stations. Device positions arrive through setNewData: before isInitViewOk they are cached and
 * applied in initData, afterwards they go through setContent to showDeviceLocation and, if asked,
 * to showPeopleAndVehicle. showPeopleAndVehicle, showPeople and showVehicle each rebuild their
 * markers, collect the positions shown and fit the camera to them unless the map was touched.
 * Tapping a marker enlarges gas icons and records lastClickMarker; tapping the map or rebuilding
 * markers restores the icon and closes its info window.
 */
package com.brasaza.app.enterprise.tlmap.fragment

import android.view.LayoutInflater

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.PoiItem
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrInVisible
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.commonbase.modle.ExitShareResult
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.adapter.GasPOIWindowAdapter
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.model.MarkerType
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.isValid
import com.brasaza.app.enterprise.tlmap.util.LocationCallback
import com.brasaza.app.enterprise.tlmap.util.MapConstant
import com.brasaza.app.enterprise.tlmap.util.OnDegreeChangedListener
import kotlinx.android.synthetic.main.view_marker_of_other_person.view.*

class VehicleMapFragment :BaseMapFragment(){

    // Set only when setNewData is called before the view is ready; initData then draws it.
    private  var deviceLatlng:LatLng?=null
    // Last direction given to setNewData, or null if the caller omitted it; every
    // showDeviceLocation call here reuses it.
    private  var deviceDirection:Float?=null
    // Makes the location callback fit the camera to everyone on the first valid fix only.
    private  var isFirstLocation = true


    // Current route line; refreshPathLine removes it before drawing a new one.
    private  var linePath: Polyline?=null

    // Markers from the last successful gas station search; hideGasStation removes them from the
    // map.
    private var gasMarkers =  ArrayList<Marker>()
    // smallGasIcon is the normal gas marker icon, and bigGasIcon marks the tapped gas marker.
    private val smallGasIcon=R.mipmap.ic_marker_gas_big
    private val bigGasIcon= R.mipmap.ic_marker_gas_xbig
    // Becomes true only after a non-empty search result and false on hide; showHideGasStation
    // branches on it.
    private var hasShowGasStation =false

    // Kept so its enlarged icon and info window can be reset when another marker or the map is
    // tapped.
    private  var lastClickMarker:Marker?=null
    // Set by the caller; a null or empty list makes showPeopleAndVehicle remove every other-person
    // marker.
    var otherPersonLocations: ArrayList<ExitShareResult>? = null
    // Holds name-label markers; otherDirectionMarkers holds the heading-arrow markers at the same
    // positions. Elements are nullable because mMap?.addMarker gives null when there is no map.
    private val otherMarkers= arrayListOf<Marker?>()
    private val otherDirectionMarkers= arrayListOf<Marker?>()
    // Called with the new state after gas stations are shown or hidden.
    var  onShowGasChange:(Boolean)->Unit={}

    override fun initView() {
        super.initView()
        AMapHelper.onDegreeChangedListener = (object :OnDegreeChangedListener{
            override fun onChanged(degree: Double) {
                personDirectionMarker?.apply {
                    //取反，顺时针
                    val reverseDegree = 360 - degree
                    // Adding the camera bearing keeps the arrow true to the ground when the map is
                    // rotated: a degree of 90 with a bearing of 20 gives 270 + 20 = 290.
                    rotateAngle = (reverseDegree + (mMap?.cameraPosition?.bearing ?: 0F)).toFloat()
                }
            }
        })
        AMapHelper.getDirection()
        // The callback is also stored in locationCallback; fixes after the first valid one do
        // nothing here.
        AMapHelper.startAMapLocation(mMap, callback = object :LocationCallback{
            override fun callback(latLng: LatLng?) {
                if (latLng.isValid() && isFirstLocation) {
                    showPeopleAndVehicle()
                    // 第一次定位才设置多点合适中心点和缩放
                    isFirstLocation = false
                }
            }

        }.also { locationCallback = it })
        mMap?.setOnMapClickListener {
            hideLastClickMarkerInfowindow()
        }
        // Returning true marks the tap as handled. The previous marker is shrunk before this one
        // is enlarged, so tapping the same gas marker twice leaves it enlarged.
        mMap?.setOnMarkerClickListener {
            if (!it.isInfoWindowShown)
                it.showInfoWindow()
             lastClickMarker?.let {
                 if(it.isNotPeopleOrVehicleMarker()){
                     it.setIcon(BitmapDescriptorFactory.fromResource(smallGasIcon))
                 }
            }

            if(it.isNotPeopleOrVehicleMarker()){
                 it.setIcon(BitmapDescriptorFactory.fromResource(bigGasIcon))
            }
            lastClickMarker=it
            AMapHelper.setPointInCenterAnimate(mMap,it.position,true)

            true
        }
       // Throws if the map is null at this point.
       mMap?.setInfoWindowAdapter(GasPOIWindowAdapter(mMap!!))
    }

    override fun initData() {
        // Applies a position cached by setNewData before the view was ready, with a full refresh.
        deviceLatlng?.let {
            setContent(it)
        }

    }

    private fun hideLastClickMarkerInfowindow(){
        lastClickMarker?.apply {
            if(isNotPeopleOrVehicleMarker()){
                setIcon(BitmapDescriptorFactory.fromResource(smallGasIcon))
            }
            this.hideInfoWindow()
        }
    }

    // Toggles gas stations; a failed or empty search leaves the state off.
    fun showHideGasStation(){
        if(hasShowGasStation){
            hideGasStation()
        }else{
            showGasStation()
        }
    }

     // A null position is ignored, and the direction is then not updated either. Before the view
     // is ready only the latest position is kept, and no refresh happens until initData.
     fun setNewData(latLng: LatLng?,isNeedRefresh:Boolean=true,direction:Float?=null) {
         latLng?.let {
             deviceDirection = direction
             if (isInitViewOk) {
                 setContent(it,isNeedRefresh)
             } else {
                 deviceLatlng = latLng
             }
         }
    }

     private fun setContent(latLng: LatLng,isNeedRefresh:Boolean=true) {
        //首次显示移动中心点
        showDeviceLocation(latLng,deviceDirection)
        // With isNeedRefresh false only the device marker is redrawn and the camera is left alone.
        if (isNeedRefresh)
        showPeopleAndVehicle()

    }
    // Removes and re-adds the user's two markers, redraws the device and other people, and fits
    // the camera to all of them with 80dp padding.
    fun showPeopleAndVehicle(){
        val positionList = ArrayList<LatLng>()
        AMapHelper.getCurrentLocation()?.let {
            positionList.add(it)
            personMarker?.remove()
            personMarker = mMap?.addMarker(personMarkerOptions.position(AMapHelper.getCurrentLocation()))
            personDirectionMarker?.remove()
            personDirectionMarker =
                mMap?.addMarker(personDirectionMarkerOptions.position(AMapHelper.getCurrentLocation()))
        }

        // The device is included only if a valid device marker already exists.
        if (deviceMarker?.position?.isValid() == true){
            positionList.add(deviceMarker!!.position)
            showDeviceLocation(deviceMarker!!.position,deviceDirection)
        }

        if(otherPersonLocations?.isNotEmpty()==true){
            // Missing coordinates become 0.0. This list keeps one entry per person, so its indexes
            // match otherPersonLocations.
            val transLatLngList = otherPersonLocations!!.map {it->
                LatLng(it.latitude?:0.0,it.longitude?:0.0)
            }
            val makers =transLatLngList.mapIndexed{index, it->
                val markerView =  LayoutInflater.from(GlobalContextProvider.globalContext).inflate(R.layout.view_marker_of_other_person,null)
                // Shows only the last two characters of the name; a null name leaves the label
                // empty.
                markerView.tv_name.text = otherPersonLocations!![index].name?.takeLast(2)
                markerView.img_dir.setVisibleOrInVisible(false)
                markerView.tv_name.setVisibleOrInVisible(true)
                AMapHelper.getCommomMarkerOption()
                        .position(it)
                        .icon(BitmapDescriptorFactory.fromView(markerView))
            }.filter {
                it.position.isValid()
            } as ArrayList<MarkerOptions>
            otherMarkers.forEach{
                it?.remove()
            }
            otherMarkers.clear()
           // Passing false stops the map from moving to these markers, so the camera fit below
           // decides the view.
           val tempOtherMarker =  mMap?.addMarkers(makers,false)
            if(tempOtherMarker!=null&&tempOtherMarker.isNotEmpty()){
                otherMarkers.addAll(tempOtherMarker)
            }
            // A second set of markers at the same positions shows only the heading arrow, so it
            // can be rotated without turning the name label.
            val directionMakers =transLatLngList.mapIndexed{index, it->
                val markerView = LayoutInflater.from(GlobalContextProvider.globalContext).inflate(R.layout.view_marker_of_other_person,null)
                markerView.img_dir.setVisibleOrInVisible(true)
                markerView.tv_name.setVisibleOrInVisible(false)
                AMapHelper.getCommomMarkerOption()
                        .position(it)
                        .icon(BitmapDescriptorFactory.fromView(markerView))
            }.filter {
                it.position.isValid()
            } as ArrayList<MarkerOptions>
            otherDirectionMarkers.forEach{
                it?.remove()
            }
            otherDirectionMarkers.clear()

            directionMakers.forEachIndexed { index, markerOptions ->
                val otherMaker = mMap?.addMarker(markerOptions)
                otherMaker?.apply {
                   // Other people's headings use the same formula as the user's own. A direction
                   // of 30 with a bearing of 0 gives a rotation of 330, and a missing direction
                   // counts as 0.
                   // The person is found by position, as the filter above may have dropped some.
                   val direction =  360-(otherPersonLocations!![transLatLngList.indexOf(markerOptions.position)].direction?:0.0)
                    rotateAngle =(direction+(mMap?.cameraPosition?.bearing ?: 0F)).toFloat()
                }
                otherDirectionMarkers.add(otherMaker)
            }

            // Every converted position, including any dropped by the filter, joins the camera fit.
            positionList.addAll(transLatLngList)
        }else{
            // With no other people listed, leftover label and arrow markers are cleared.
            otherMarkers.forEach{
                it?.remove()
            }
            otherMarkers.clear()

            otherDirectionMarkers.forEach{
                it?.remove()
            }
            otherDirectionMarkers.clear()
        }


        // After the user touches the map, rebuilding markers no longer moves the camera.
        if(!mapIsTouched&&positionList.isNotEmpty())
            AMapHelper.setAllPointInMap(mMap,positionList,ScreenUtil.dip(80))
        hideLastClickMarkerInfowindow()
    }

    // Hides the device and other people and shows only the user's own markers and camera fit.
    fun showPeople(){
        deviceMarker?.remove()
        otherMarkers.forEach{
            it?.remove()
        }
        otherMarkers.clear()
        otherDirectionMarkers.forEach{
            it?.remove()
        }
        otherDirectionMarkers.clear()
        val positionList = ArrayList<LatLng>()
        AMapHelper.getCurrentLocation()?.let {
            positionList.add(it)
            personMarker?.remove()
            personMarker = mMap?.addMarker(personMarkerOptions.position(AMapHelper.getCurrentLocation()))
            personDirectionMarker?.remove()
            personDirectionMarker =
                    mMap?.addMarker(personDirectionMarkerOptions.position(AMapHelper.getCurrentLocation()))
        }
        if(!mapIsTouched&&positionList.isNotEmpty())
            AMapHelper.setAllPointInMap(mMap,positionList,ScreenUtil.dip(80))
        hideLastClickMarkerInfowindow()
    }
    // Hides the user's and other people's markers and fits the camera to the device alone.
    fun showVehicle(){
        personMarker?.remove()
        personDirectionMarker?.remove()
        otherMarkers.forEach{
            it?.remove()
        }
        otherMarkers.clear()
        otherDirectionMarkers.forEach{
            it?.remove()
        }
        otherDirectionMarkers.clear()
        val positionList = ArrayList<LatLng>()
        deviceMarker?.apply {
            if (position.isValid()) {
                positionList.add(deviceMarker!!.position)
                showDeviceLocation(deviceMarker!!.position,deviceDirection)
            }
        }
        if(!mapIsTouched&&positionList.isNotEmpty())
        AMapHelper.setAllPointInMap(mMap,positionList,ScreenUtil.dip(80))
        hideLastClickMarkerInfowindow()
    }


    // An empty list just removes the old line. Otherwise a 12dp line textured with an arrow image
    // is drawn through the points in order.
    fun refreshPathLine(data:ArrayList<LatLng>){
        linePath?.remove()
        if(data.isNotEmpty()){
            val p = PolylineOptions().apply {
                addAll(data)
                width(ScreenUtil.dip(12))
                setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.ic_blue_white_arrow))
            }
            linePath =mMap?.addPolyline(p)
        }

    }
    private fun showGasStation() {
        // Without a current fix the search cannot be centred, so a toast reports a location
        // failure.
        if(AMapHelper.getCurrentLocation()==null){
            ToastUtil.showShortToast("定位失败，请稍后再试")
            return
        }
        showProgressDialog()

        // Both the success and failure callbacks close the progress dialog; an empty result is
        // shown as a failure.
        AMapHelper.searchPOIs(AMapHelper.getCurrentLocation()!!,MapConstant.POI_GAS_STATION,{data: ArrayList<PoiItem> ->
            dismissProgressDialog()
            if(data.isEmpty()){
                ToastUtil.showShortToast("获取附近加油站失败，请稍后再试")
            }else{
                // Only the list is emptied here; markers from an earlier search are removed by
                // hideGasStation.
                gasMarkers.clear()
                data.forEach{
                    val mapMarker =  mMap!!.addMarker(AMapHelper.createNormalMarkerOption(LatLng(it.latLonPoint.latitude,it.latLonPoint.longitude),smallGasIcon))
                    // Tags the marker with a MarkerItem holding the POI title and position.
                    mapMarker.`object`=MarkerItem(MarkerType.CUSTOM_POI,it.title,"",mapMarker.position)
                    gasMarkers.add(mapMarker)
                }
                AMapHelper.setPointInCenterAnimate(mMap,AMapHelper.getCurrentLocation()!!)
                hasShowGasStation=true
                onShowGasChange(hasShowGasStation)


            }

        },{
            dismissProgressDialog()
            ToastUtil.showShortToast("获取附近加油站失败，请稍后再试")
        })
    }
    // Removes the markers but keeps the list until the next successful search clears it.
    private fun hideGasStation() {
        gasMarkers.forEach {
            it.remove()
        }
        hasShowGasStation=false
        onShowGasChange(hasShowGasStation)
    }

}
