/*
 * Wraps the AMap SDK for map screens. It runs one shared location client whose fixes fan out to
 * registered callbacks and cache the last valid fix, and it derives a compass heading from the
 * accelerometer and magnetometer. It also provides camera helpers, marker-option builders, a POI
 * search bounded by a 5 s timeout, and reverse geocoding. startAMapLocation registers callbacks
 * and starts the client at most once, stopAMapLocation halts fixes, and removeLocationCallback
 * drops a callback. getDirection registers the sensor listener and release unregisters it.
 */
package com.brasaza.app.enterprise.tlmap.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.brasaza.app.enterprise.baselibrary.extension.getTAG
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import com.brasaza.app.enterprise.tlmap.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * All state lives in this singleton, so every screen that uses it shares one location client, one
 * callback list and one sensor listener.
 */
object AMapHelper {

    /**
     * Updated by the location listener only when a fix passes isValid(), so a bad fix keeps the
     * previous value; it is also what gets sent to callbacks when a fix fails.
     */
    private var currentLocation: LatLng?=null

    /**
     * Written by the sensor listener in getDirection each time a heading is reported, in degrees
     * within [0, 360).
     */
    private var currentDirection: Double?=null

    /**
     * Lazily built style: rotate-with-heading mode, a 5000 ms interval and a transparent accuracy
     * circle, so only the direction icon is drawn.
     */
    val locationStyle by lazy {
        MyLocationStyle().also {
            it.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)
                .interval(5000L)
                .strokeColor(Color.TRANSPARENT)
                .radiusFillColor(Color.TRANSPARENT)
                .showMyLocation(true)
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_direction))
        }
    }

    /**
     * Created on first access with the global context; startAMapLocation's isStarted check is what
     * first creates it.
     */
    private val aMapLocationClient: AMapLocationClient by lazy {
        AMapLocationClient(GlobalContextProvider.globalContext)
    }

    /**
     * Every successful fix is sent to every callback in this list, in the order they were added.
     */
    private val callbackList = ArrayList<LocationCallback>()

    fun initAMapUISetting(uiSetting:UiSettings?){
        uiSetting?.let {
            it.isZoomControlsEnabled = false //不显示地图缩放控件
            it.isRotateGesturesEnabled = false//地图是否可旋转
            it.isTiltGesturesEnabled = false //地图是否可倾斜
            it.isCompassEnabled = false//关闭指南针
            it.isScaleControlsEnabled = true//比例尺控件
            it.isMyLocationButtonEnabled = false //不显示定位按钮
            it.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_RIGHT //地图Logo显示在右下位置
        }

    }

    fun getCurrentLocation(): LatLng? {
        return currentLocation
    }

    fun setCurrentLocation(currentLocation: LatLng?) {
        this.currentLocation = currentLocation
    }

    fun getCurrentDirection(): Double? {
        return currentDirection
    }

    fun setCurrentDirection(currentDirection: Double?) {
        this.currentDirection = currentDirection
    }


    fun startAMapLocation(
        aMap: AMap? = null,
        showMyLocation: Boolean = true,
        callback: LocationCallback? = null
    ){
        // A callback is added only once, even if start is called again with it. Callbacks are kept
        // after location stops, until removeLocationCallback.
        callback?.let {
            if (!callbackList.contains(it)) {
                callbackList.add(it)
            }
        }
        //避免重复开启
        if (aMapLocationClient.isStarted) {
            return
        }
        startLocationClient()
    }

    /**
     * Installs the listener and options and then starts, so calling it while the client is running
     * replaces the listener and option in place rather than adding a second one.
     */
    fun startLocationClient(){
        aMapLocationClient.apply {
            setLocationListener { amapLocation ->
                        try {
                            // An errorCode of 0 is taken as a good fix; any other value goes to
                            // the fallback branch.
                            if (amapLocation.errorCode == 0) {
                                //可在其中解析amapLocation获取相应内容。
                                val amapLatLon = LatLng(amapLocation.latitude, amapLocation.longitude)
                                // Callbacks receive every successful fix even when it fails
                                // isValid(); only the cached currentLocation is guarded.
                                callbackList.forEach { callback ->
                                    callback?.callback(amapLatLon)
                                }
                                Log.e(
                                    aMapLocationClient?.getTAG(),
                                    "degree: ${amapLocation.bearing}"
                                )

                                if (amapLatLon.isValid()) {
                                    currentLocation = amapLatLon
                                }
                            } else {
                                Log.e(aMapLocationClient.getTAG(), "startAMapLocation: AMap 定位失败")
                                // On a failed fix, callbacks get the cached location if it is
                                // valid, or null, so they always hear about every attempt.
                                if (currentLocation.isValid()) {
                                    callbackList.forEach { callback ->
                                        callback?.callback(currentLocation)
                                    }
                                } else {
                                    callbackList.forEach { callback ->
                                        callback?.callback(null)
                                    }
                                }
                                // 定位失败时，有定位权限则重新开启定位
                                if (PermissionUtil.checkHaveLocationPermission()) {
                                    // Re-runs startLocationClient only while location permission
                                    // is held; without it the client is left as it is.
                                    startLocationClient()
                                }
                            }
                        } catch (e: Throwable) {
                            // Any exception while handling a fix is reported to every callback as
                            // null.
                            callbackList.forEach { callback ->
                                callback?.callback(null)
                            }
                        }

            }
            // High-accuracy mode with a 5000 ms interval, matching the interval of locationStyle.
            val locationOption =
                AMapLocationClientOption()
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            locationOption.setInterval(5000L)
            this.setLocationOption(locationOption)
            this.startLocation()
        }
    }

    fun removeLocationCallback(callback: LocationCallback?) {
        callbackList.remove(callback)
    }

    /**
     * Only stops fixes; the client object and registered callbacks stay, so a later
     * startAMapLocation restarts the same client.
     */
    fun stopAMapLocation() {
        if (aMapLocationClient != null) {
           aMapLocationClient.stopLocation()
        }
    }

    /**
     * Does nothing for a null map or an invalid point. For example, isShowOldZoom = true keeps the
     * current camera zoom, otherwise the camera animates to defaultZoom, 12 by default.
     */
    fun setPointInCenterAnimate(aMap:AMap?, pointLocation: LatLng, isShowOldZoom:Boolean=false, defaultZoom:Float=12f) {
        aMap ?: return
        if(pointLocation.isValid()){
            val zoom = if(isShowOldZoom) aMap.cameraPosition.zoom else defaultZoom
            aMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(pointLocation.latitude, pointLocation.longitude), zoom
                )
            )
        }
    }

    /**
     * Points that fail isValid() are skipped before the bounds are built; the camera jumps with no
     * animation, leaving margin pixels (50 dp by default) at the edges.
     */
    fun setAllPointInMap(aMap:AMap?,latLng:List<LatLng>, margin:Int=ScreenUtil.dip(50)){
        aMap ?: return
        val builder = LatLngBounds.Builder()
        latLng.filter { it.isValid() }.forEach { builder.include(it) }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),margin))
    }

    /**
     * An invalid point calls onErr at once on the caller's thread. Otherwise the method returns
     * immediately, and the result or error arrives later, exactly once, through isCallback.
     */
    fun searchPOIs(latLng: LatLng, poiType: String, onResult: (ArrayList<PoiItem>) -> Unit, onErr: () -> Unit) {
        val context = GlobalContextProvider.globalContext
        if (!latLng.isValid()) {
            onErr()
            return
        }
        // The empty keyword makes this a search by poiType alone within a 5000 radius around
        // latLng.
        val query = PoiSearch.Query("", poiType)
        query.pageSize = 1000
        query.pageNum = 1 //只返回第一页的结果
        // A new thread is used so that runBlocking and the 5 s delay never block the caller; the
        // timeout's onErr therefore runs on that thread.
        thread {
            runBlocking {
                val isCallback = AtomicBoolean(false)//是否返回结果（或已超时）
                val job = launch {
                    val poiSearch = PoiSearch(context, query)
                    poiSearch.bound =
                        @Suppress("DEPRECATION") PoiSearch.SearchBound(
                            LatLonPoint(
                                latLng.latitude, latLng.longitude
                            ), 5000
                        ) //设置搜索区域
                    poiSearch.searchPOIAsyn()
                    poiSearch.setOnPoiSearchListener(object :
                        PoiSearch.OnPoiSearchListener {
                        override fun onPoiSearched(poiItemResult: PoiResult?, ret: Int) {
                            // A result after the timeout has already reported onErr is dropped.
                            if (!isCallback.compareAndSet(false, true)) return
                            // A code of 1000 is treated as success, and null pois become an empty
                            // list, so onResult never receives null.
                            if (ret == 1000) {

                                onResult.invoke(poiItemResult?.pois ?: arrayListOf())
                            } else {
                                onErr.invoke()
                            }
                        }

                        override fun onPoiItemSearched(poiItem: PoiItem?, ret: Int) {

                        }

                    })
                }
                // After 5 s the job is cancelled, and onErr runs only if the listener has not set
                // isCallback by then; setting it here keeps a later result from running too.
                delay(5000)
                job.cancel()
                // 等待协程结束
                job.join()
                if (isCallback.compareAndSet(false, true)) {
                    onErr.invoke()
                }
            }
        }

    }

    /**
     * Anchor defaults to the icon centre; the info window is lifted 8 dp above the anchor.
     */
    fun createNormalMarkerOption(latLng: LatLng, iconResId:Int, anchorX:Float=0.5f, anchorY:Float=0.5f): MarkerOptions {
        return MarkerOptions().position(latLng).anchor(anchorX,anchorY)
            .icon(BitmapDescriptorFactory.fromResource(iconResId))
            .setInfoWindowOffset(0, -ScreenUtil.dip(8))
    }

    /**
     * Anchors the bottom centre of the marker on the point, inflates view_frequent_marker, writes
     * index into tv_index and renders that view as the icon; title and content feed the info
     * window.
     */
    @SuppressLint("InflateParams")
    fun createFrequentMarkerOption(context: Context, latLng: LatLng, index:Int, title:String="", content:String=""): MarkerOptions {
        val overlay = MarkerOptions().position(latLng).anchor(0.5f,1f)
        val markerView = LayoutInflater.from(context).inflate(R.layout.view_frequent_marker, null)
        markerView.findViewById<TextView>(R.id.tv_index).text="$index"
        return overlay
            .icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromView(markerView))
            .title(title)
            .snippet(content)
            .setInfoWindowOffset(0, -ScreenUtil.dip(8))
    }

    /**
     * A null point or a failed search calls onGetAddress("-") before onErr, so callers always
     * receive some display text.
     */
    fun getAddByLatlng(latLng: LatLng?, onGetAddress: (String) -> Unit, onErr: () -> Unit = {} ) {
        if (latLng == null) {
            onGetAddress("-")
            onErr.invoke()
            return
        }
        val geocoderSearch = GeocodeSearch(GlobalContextProvider.globalContext)

        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, ret: Int) {
                // The search succeeds only with code 1000 and a non-null result; the formatted
                // address is then passed on as it is.
                if (ret == 1000 && regeocodeResult != null) {
                    val regeocodeAddress = regeocodeResult.regeocodeAddress
                    val address = regeocodeAddress.formatAddress
                    onGetAddress.invoke(address)
                } else {
                    onGetAddress.invoke("-")
                    onErr.invoke()
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, ret: Int) {

            }
        })

        val latLonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
        // The reverse geocode looks for address data within 200 of the point.
        val radius = 200f // 搜索半径
        val regeocodeQuery = RegeocodeQuery(latLonPoint, radius, "autonavi") // "autonavi" 表示高德坐标系
        geocoderSearch.getFromLocationAsyn(regeocodeQuery)
    }

    var onDegreeChangedListener: OnDegreeChangedListener? = null
    private var sensorListener: SensorEventListener?=null


    /**
     * Initialized when the object is created, so no heading is reported until more than 500 ms
     * after that.
     */
    private var lastSetTime=System.currentTimeMillis()
    /**
     * Listens to both the accelerometer and the magnetometer on one listener at game rate; each
     * event refreshes one of the two cached readings, and a heading is computed from the latest
     * pair at most every 500 ms.
     */
    fun getDirection() {
        val sm = GlobalContextProvider.globalContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        val sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val mMagnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        // A listener from an earlier call is replaced, not left registered.
        sensorListener?.let { sm.unregisterListener(it) }
        sensorListener = object : SensorEventListener {
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            override fun onSensorChanged(sensorEvent: SensorEvent?) {

                    // Null events and readings marked unreliable are dropped before either cached
                    // array changes.
                    if(sensorEvent==null || sensorEvent.accuracy==SensorManager.SENSOR_STATUS_UNRELIABLE)return
                    try {
                            // The readings are cloned because the event's values array is not kept
                            // past the callback.
                            if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) // Accelerometer
                                accelerometerValues = sensorEvent.values.clone()
                            if (sensorEvent.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) // Compass
                                magneticFieldValues = sensorEvent.values.clone()
                        // 每500毫秒最多更新一次方向
                        if (System.currentTimeMillis() - lastSetTime > 500) {
                            // Without both readings there is no rotation matrix, and no heading.
                            if (!SensorManager.getRotationMatrix(smR, null, accelerometerValues, magneticFieldValues)) return
                            SensorManager.getOrientation(smR, smValues)
                            // Index 0 of getOrientation is the azimuth in radians, which gives
                            // degrees in [-180, 180].
                            var degree = Math.toDegrees(smValues[0].toDouble())//弧度转换为角度
                            // Two steps shift the azimuth by -90 into [0, 360): 0 becomes 360,
                            // then 270; 90 becomes 0; -90 becomes 270, then 180; 45 becomes 315.
                            if (degree <= 0) {
                                degree += 360.0
                            }
                            if (degree >= 0 && degree < 90) {
                                degree += 270
                            } else if (degree >= 90 && degree <= 360) {
                                degree -= 90
                            }
                            Log.d("degreeResult"," degree: $degree ")
                            onDegreeChangedListener?.onChanged(degree)
                            lastSetTime = System.currentTimeMillis()
                            currentDirection = degree
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

            }
        }
        sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME)
        sm.registerListener(sensorListener, mMagnetometer, SensorManager.SENSOR_DELAY_GAME)
    }

    /**
     * smR is the 3×3 rotation matrix and smValues the orientation angles; both are reused on every
     * event instead of being reallocated.
     */
    private val smValues = FloatArray(3)
    private val smR = FloatArray(9)
    /**
     * Hold the latest reading from each sensor, replaced per event by getDirection's listener.
     */
    private var accelerometerValues = FloatArray(3)
    private var magneticFieldValues = FloatArray(3)

    /**
     * A base option with a centre anchor and perspective on; callers add the position and icon
     * themselves.
     */
    fun getCommomMarkerOption(): MarkerOptions {
        return MarkerOptions().perspective(true).anchor(0.5f, 0.5f).visible(true)
    }

    /**
     * Clears the heading listener and unregisters the sensor listener; the location client and its
     * callbacks are left running.
     */
    fun release(){
        onDegreeChangedListener=null
        sensorListener?.let { (GlobalContextProvider.globalContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(it) }
        sensorListener=null
    }

}
