/*
 * Displays a vehicle and a circular electronic fence on an AMap map, and frames the camera so that
 * a fixed on-screen radius of radiusDp pixels covers the fence radius in metres. setData stores
 * the vehicle and fence, and setContent draws them, either at once or later from initData.
 * moveToTarget makes a coarse camera fit from geometry, then arms a camera listener whose finish
 * callbacks run adjust in 0.05 zoom steps until overAdjust stops it and publishes the target
 * radius in realRadius. Between those steps calculateRadius republishes the live on-screen radius
 * on every zoom change, sharing needAdjustMap, isLastAdjustAdd and lastZoom across the callbacks.
 */
package com.brasaza.app.enterprise.tlmap.fragment

import android.os.Handler

import androidx.lifecycle.MutableLiveData

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.commonbase.modle.Enclosure
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.commonbase.util.CommonBaseUtil
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.adapter.GasPOIWindowAdapter
import com.brasaza.app.enterprise.tlmap.extension.toLatlng
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.isValid
import com.brasaza.app.enterprise.tlmap.util.LocationCallback

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 现实栅栏地图的地图 fragment
 */
class FencingMapFragment : BaseMapFragment() {
    //电子栅栏信息
    private var enclosure: Enclosure? = null
    //记录最后一个被点击的且显示 infoWindow 的 marker
    private var lastClickMarker: Marker? = null
    /**
     * Lock icon at the fence centre; showFencingMarker replaces it so at most one exists.
     */
    private var fencingMarker: Marker? = null
    //车辆
    private var vehicleLocation: LatLng? = null
    //我，未获取到时取定位工具的当前位置
    var myLocation: LatLng? = null
        get() = field ?: AMapHelper.getCurrentLocation()
    //电子栅栏的像素半径
    private val radiusDp = ScreenUtil.dip(120)
    //电子栅栏的真实半径
    val realRadius = MutableLiveData<Float>()
    //是否第一次获取到我的位置
    private var isFirstGetMyLocation = true
    //需要调整地图
    private var needAdjustMap = false
    //上一次调整的缩放值
    private var lastZoom:Float?=null
    //上一次调整是否为放大，调整方向反转时直接结束调整
    private var isLastAdjustAdd:Boolean?=null
    override fun initView() {
        super.initView()
        // The first location fix recentres the map only when neither a valid fence centre nor a
        // valid vehicle position is available.
        AMapHelper.startAMapLocation(mMap, callback = object : LocationCallback {
            override fun callback(latLng: LatLng?) {
                myLocation = latLng
                //第一次获取到自己的位置，则移动到该位置
                if (isFirstGetMyLocation &&
                        Position(enclosure?.latitude, enclosure?.longitude).toLatlng().isValid().not() &&
                        vehicleLocation.isValid().not() &&
                        myLocation.isValid()
                ) {
                    moveToTarget(myLocation!!, 500f)
                }
                // Cleared after the first callback even when it did not move the camera, so later
                // fixes never recentre the map.
                isFirstGetMyLocation = false
            }
        }.also { locationCallback = it })
        // Publishes an initial realRadius from the current map scale before any fitting happens.
        calculateRadius()
        // These limits match the 3 to 19 range enforced by addZoom and reduceZoom.
        mMap?.setMaxZoomLevel(19f)
        mMap?.setMinZoomLevel(3f)
        mMap?.setInfoWindowAdapter(GasPOIWindowAdapter(mMap!!))
        mMap?.setOnMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(lng: LatLng) {
                hideLastClickMarkerInfowindow()
            }
        })
        mMap?.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                if (!marker.isInfoWindowShown) {
                    marker.showInfoWindow()
                }
                //记录点击了的方便点击地图时隐藏
                lastClickMarker = marker
                // Returning true marks the click as handled, which is why the info window is shown
                // explicitly above.
                return true
            }
        })
    }

    /**
     * Draws whatever setData stored before the view was ready; both values may still be null.
     */
    override fun initData() {
        setContent(vehicleLocation, enclosure)
    }

    fun setData(deviceLatLng: LatLng?, enclosure: Enclosure?) {
        // The fields are stored first, as setContent reads them. If the view is not ready yet,
        // initData later draws from them.
        this.vehicleLocation = deviceLatLng
        this.enclosure = enclosure
        if (isInitViewOk) {
            setContent(deviceLatLng, enclosure)
        }
    }

    /**
     * Chooses the framing target in priority order: the fence centre at its own radius, else the
     * vehicle, else own location, else a fixed point, each of the last three framed at 500 m.
     */
    private fun setContent(deviceLatLng: LatLng?, enclosure: Enclosure?) {
        if (deviceLatLng != null) {
            showDeviceLocation(deviceLatLng)
        }
        val centerLatlng = Position(enclosure?.latitude, enclosure?.longitude).toLatlng()
        if (centerLatlng.isValid()) {
            showFencingLocation(centerLatlng!!)
            showFencingMarker(centerLatlng)
            // A fence without a radius is drawn but triggers no camera fit.
            enclosure?.radius?.let {
                moveToTarget(centerLatlng, it.toFloat())
            }
        } else {
            if (deviceLatLng.isValid()) {
                moveToTarget(deviceLatLng!!, 500f)
            } else {
                if (myLocation.isValid()) {
                    moveToTarget(myLocation!!, 500f)
                } else {
                    // Fallback centre used when no fence, vehicle or own location is valid.
                    moveToTarget(LatLng(39.908696, 116.397474), 500f)
                }
            }
        }
    }

    /**
     * 精确移动到以 targetCenter 为圆心 targetRadius 米为半径的圆
     * @param targetRadius 单位 米
     */
    private fun moveToTarget(targetCenter: LatLng, targetRadius: Float) {
        //屏幕中心到角落的像素距离按 radiusDp 对应 targetRadius 的比例换算成千米
        val centerWidth: Double = ScreenUtil.getScreenWidth() / 2.0
        // Half the screen height, leaving out dip(44) pixels.
        val centerHeight: Double = (ScreenUtil.getScreenHeight() - ScreenUtil.dip(44)) / 2.0
        val distanceDp = sqrt(centerWidth * centerWidth + centerHeight * centerHeight)
        // Scales the centre-to-corner pixel distance so radiusDp pixels equal targetRadius.
        // Example: 540 by 894 px half sizes give about 1044 px; with radiusDp 360 and 500 m that
        // is about 1.45 km.
        val distanceKm = (distanceDp * targetRadius) / radiusDp / 1000
        val centerAngle = Math.atan2(centerHeight, centerWidth) * 180 / Math.PI
        // Both points lie at distanceKm along bearings centerAngle and 180 − centerAngle, so they
        // share a longitude and differ only in latitude; the bounds fit therefore mainly sets the
        // zoom level, and the next moveCamera recentres on targetCenter.
        val northPointLatlng = getLatlng(targetCenter, distanceKm, 180 - centerAngle)
        val southPointLatlng = getLatlng(targetCenter, distanceKm, centerAngle)
        val northPointLatlngBounds = LatLngBounds(northPointLatlng, southPointLatlng)
        // 调整
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                northPointLatlngBounds,
                0
            )
        )
        //  设置新的高德中心点
        mMap?.moveCamera(CameraUpdateFactory.newLatLng(targetCenter))
        //调整为准确数据
        mMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            // Each moveCamera in adjust ends in another finish callback, so adjust keeps running
            // until overAdjust clears needAdjustMap. The listener is replaced on every
            // moveToTarget call, capturing the latest target.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (needAdjustMap) {
                    adjust(targetCenter,targetRadius)
                }
            }

            override fun onCameraChange(cameraPosition: CameraPosition?) {
                // Recalculates only when the zoom changes, not on pure pans.
                if (lastZoom!=cameraPosition?.zoom){
                    calculateRadius()
                }
                lastZoom = mMap?.cameraPosition?.zoom
            }

        })
        // Set after the coarse moves so that the next camera-finish callback starts fine
        // adjustment.
        needAdjustMap = true
    }

    private fun adjust(targetCenter: LatLng, targetRadius: Float) {
        val zoom = mMap?.cameraPosition?.zoom?:0f
        val scalePerPixel = mMap?.scalePerPixel?: 0f
        // On-screen radius in km, passed through decimalFormat with precision argument 1, compared
        // with the target in the same form.
        val nowRadius = CommonBaseUtil.decimalFormat((radiusDp*scalePerPixel*1.0)/1000,1).toFloat()
        val targetRadiusKm = CommonBaseUtil.decimalFormat((targetRadius*1.0)/1000,1).toFloat()
        // Example: a 500 m target gives 0.5; a current 0.3 differs by 0.2, so the map zooms out by
        // 0.05 and records a shrinking step; if it later reads 0.7, the reversed direction ends
        // the search.
        if (abs(targetRadiusKm-nowRadius)<=0.1){
            overAdjust(targetRadius)
        }else{
            if (nowRadius<targetRadiusKm){
                if (isLastAdjustAdd==true){
                    overAdjust(targetRadius)
                }else{
                    // A lower zoom shows more ground per pixel, so the on-screen radius covers
                    // more metres.
                    mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(targetCenter, (zoom-0.05).toFloat()))
                    isLastAdjustAdd = false
                }
            }else if (nowRadius>targetRadiusKm){
                if (isLastAdjustAdd==false){
                    overAdjust(targetRadius)
                }else{
                    mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(targetCenter, (zoom+0.05).toFloat()))
                    isLastAdjustAdd = true
                }
            }else{
                overAdjust(targetRadius)
            }
        }
    }

    /**
     * Ends the zoom search; the target radius is published after 100 ms through a Handler on the
     * calling thread's looper, later than the synchronous calculateRadius updates from this camera
     * move.
     */
    private fun overAdjust(targetRadius: Float) {
        needAdjustMap = false
        // The next adjustment starts with no direction of its own.
        isLastAdjustAdd = null
        //保证永远能拿到 targetRadius
        Handler().postDelayed(object : Runnable {
            override fun run() {
                realRadius.value = targetRadius
            }
        }, 100)
    }

    /**
     * Flat-earth offset: 111 km per degree of latitude, with degrees of longitude shrinking by
     * cos(latitude); bearing 0 is north and 90 is east.
     */
    private fun getLatlng(latlngA: LatLng, distance: Double, angle: Double): LatLng {
        //        1.我们假定这里的A是北京坐标（39.913422，116.414023）
//        4.设B和A的距离为Distance（千米），东方向的方位角是j，从正北向顺时针算起位0°，正东向为90°，正西方向为270°

//        5.则B的经度位：m=116.414023+Distance*sin(j*π/180)/(111*cos(39.913422*π/180))
//        6.则B得纬度位：n=39.913422+Distance*cos(j*π/180)/111
        val m: Double =
            latlngA.longitude + distance * sin(angle * Math.PI / 180) / (111 *
                    cos(latlngA.latitude * Math.PI / 180))
        val n: Double = latlngA.latitude + distance * cos(angle * Math.PI / 180) / 111
        // Example: 1.11 km at bearing 90 from latitude 60 leaves latitude unchanged and adds 1.11
        // / (111 × 0.5) = 0.02° of longitude.
        return LatLng(n, m)
    }

    fun addZoom() {
        val targetZoom = (mMap?.cameraPosition?.zoom ?: 0f) + 1
        // Refuses a step beyond the map's maximum zoom of 19 instead of clamping.
        if (targetZoom > 19) return
        mMap?.moveCamera(CameraUpdateFactory.zoomTo(targetZoom))
    }

    fun reduceZoom() {
        val targetZoom = (mMap?.cameraPosition?.zoom ?: 0f) - 1
        // Refuses a step below the minimum zoom of 3.
        if (targetZoom < 3) return
        mMap?.moveCamera(CameraUpdateFactory.zoomTo(targetZoom))
    }

    fun moveToPerson() {
        // myLocation's getter falls back to AMapHelper.getCurrentLocation(), so the toast appears
        // only when both sources are null.
        if (myLocation != null) {
            AMapHelper.setPointInCenterAnimate(mMap, myLocation!!, true)
        } else {
            ToastUtil.showShortToast("暂未获取到当前位置")
        }
    }

    fun moveToVehicle() {
        if (vehicleLocation != null) {
            AMapHelper.setPointInCenterAnimate(mMap, vehicleLocation!!, true)
        } else {
            ToastUtil.showShortToast("未获取到车辆位置")
        }
    }

    /**
     * 显示电子栅栏的锁图标
     */
    private fun showFencingMarker(latLng: LatLng) {
        // Removing the old marker first keeps repeated setContent calls from stacking lock icons.
        fencingMarker?.remove()
        fencingMarker = mMap?.addMarker(
            AMapHelper.createNormalMarkerOption(
                latLng,
                R.mipmap.ic_security_lock
            )
        )
    }

    /**
     * 点击屏幕隐藏 infoWindow
     */
    private fun hideLastClickMarkerInfowindow() {
        // Only the most recently clicked marker is tracked, so older info windows stay open.
        lastClickMarker?.hideInfoWindow()
    }

    private fun showFencingLocation(latLng: LatLng) {
        // Animates to the fence centre only once a vehicle position has been set.
        if (vehicleLocation != null) {
            AMapHelper.setPointInCenterAnimate(mMap, latLng, true)
        }
    }

    /**
     * 展示车辆和自己的位置
     */
    fun showVehicleAndPerson() {
        val l = arrayListOf<LatLng>()
        myLocation?.let {
            l.add(it)
        }
        if (vehicleLocation != null) {
            l.add(vehicleLocation!!)
        }
        // The camera is fitted only when both positions are known, with dip(80) padding; with one
        // or none nothing moves.
        if (l.size == 2) {
            AMapHelper.setAllPointInMap(mMap, l, ScreenUtil.dip(80))
        }
    }

    /**
     * 计算半径
     */
    private fun calculateRadius() {
        //距离（米）= 像素半径 * 每像素代表的米数
        realRadius.value = CommonBaseUtil.decimalFormat((radiusDp.toFloat() * (mMap?.scalePerPixel ?: 0f)).toDouble(), 0).toFloat()
    }
}
