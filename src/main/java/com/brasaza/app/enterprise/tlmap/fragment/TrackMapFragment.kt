/*
 * Draws one history track on the map as a textured polyline with start and end markers, and
 * optionally as numbered frequent-stop markers and alarm markers. setNewData either draws right
 * away or keeps the track until initData runs. setContent turns the track into marker items off
 * the main thread, then on the UI thread removes every old overlay and redraws. The show/hide
 * flags are remembered, so a toggle made before data or the map exists is applied at the next
 * redraw. Tapping a marker that carries an item opens its info window and centers the map on it.
 */
package com.brasaza.app.enterprise.tlmap.fragment

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.ThreadUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.modle.HistoryTrack
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.adapter.AlarmWindowAdapter
import com.brasaza.app.enterprise.tlmap.extension.toLatlng
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.model.MarkerType
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

/**
 * Function : 轨迹Fragment
 */
class TrackMapFragment : BaseMapFragment() {
    /**
     * Track held by setNewData until the view is ready; initData then draws it. The field is not
     * cleared after use.
     */
    private var track: HistoryTrack? = null

    /**
     * Marker whose info window a tap last opened; a tap on empty map hides that window.
     */
    private var lastClickMarker: Marker? = null

    /** 轨迹线路 */
    var polyline: Polyline? = null

    /** 常停地点点标记 */
    var frequentMarkers = arrayListOf<Marker>()

    /** 报警点标记 */
    var alarmMarkers = arrayListOf<Marker>()

    /** 起点终点点标记 */
    var startAndEndMarkers = arrayListOf<Marker>()

    /** 报警点位置信息 */
    var alarmMarkerItem = arrayListOf<MarkerItem>()

    /** 常停地点位置信息 */
    var frequentMarkerItem = arrayListOf<MarkerItem>()

    /** 是否显示常停地点，处理在初始化地图前就调设置显示的方法*/
    var hasShowAlwaysStop = false

    /** 是否显示报警 ，处理在初始化地图前就调设置显示的方法*/
    var hasShowAlarm = false

    override fun initView() {
        super.initView()
        AMapHelper.startAMapLocation(mMap, false)

        // 地图点击监听。隐藏弹窗
        mMap?.setOnMapClickListener {
            lastClickMarker?.hideInfoWindow()
        }
        // 标记点点击监听。显示弹窗
        mMap?.setOnMarkerClickListener { marker ->
            if (marker.getObject() != null) {
                if (!marker.isInfoWindowShown) {
                    marker.showInfoWindow()
                }
                // Only markers with an attached object get here: alarm and frequent markers get a
                // MarkerItem, while start and end markers get none in this class.
                AMapHelper.setPointInCenterAnimate(mMap, marker.position, true)
                lastClickMarker = marker
            }
            // Returns true for every marker tap, so each one counts as handled, even a marker
            // without an object.
            true
        }
        // 自定义标记点点击弹窗
        mMap?.setInfoWindowAdapter(AlarmWindowAdapter(mMap!!))
    }

    override fun initData() {
        if (track != null) {
            setContent(track)
        }
    }

    /**
     * Once the view is ready the track is drawn directly and the stored field is left as it was.
     */
    fun setNewData(track: HistoryTrack?) {
        if (isInitViewOk) {
            setContent(track)
        } else {
            this.track = track
        }
    }

    /**
     * 设置轨迹信息在地图上
     */
    private fun setContent(track: HistoryTrack?) {
        // Items are built into new lists on a worker thread; in runOnUiThread below they replace
        // the shown ones and every map change happens. If the fragment has no activity by then,
        // nothing is drawn.
        ThreadUtil.threadPoolExecutor.execute {
            // Positions that toLatlng cannot convert are dropped by filterNotNull.
            val latLngList: ArrayList<LatLng>? =
                track?.location?.map { it.toLatlng() }?.filterNotNull() as? ArrayList<LatLng>

            // 常停地点
            val frequentItems = arrayListOf<MarkerItem>()
            // Labels use the index within stop_location, so a dropped position leaves a gap: if
            // index 0 fails to convert, the first item is labeled TOP2.
            track?.let { historyTrack ->
                historyTrack.stop_location?.forEachIndexed { index, position ->
                    val latLng = position.toLatlng()
                    if (latLng != null) {
                        frequentItems.add(
                            MarkerItem(
                                MarkerType.FREQUENT,
                                "常停地点TOP${index + 1}",
                                "",
                                latLng = latLng
                            )
                        )
                    }
                }
            }

            // 报警
            val alarmItems = arrayListOf<MarkerItem>()
            // Alarm coordinates are wrapped in a Position so they go through the same conversion.
            // A null alarm type or address becomes an empty string.
            track?.let { historyTrack ->
                historyTrack.alarm_record?.forEach { alarmPosition ->
                    val latLng =
                        Position(alarmPosition.latitude, alarmPosition.longitude).toLatlng()
                    if (latLng != null) {
                        alarmItems.add(
                            MarkerItem(
                                MarkerType.ALARM,
                                alarmPosition.alarm_type?.value ?: "",
                                alarmPosition.address ?: "",
                                latLng,
                                id = alarmPosition.id
                            )
                        )
                    }
                }
            }

            activity?.runOnUiThread {
                // The new item lists are set before the flag checks below, so showHideAlwaysStop
                // and showHideAlarm draw the new data.
                frequentMarkerItem = frequentItems
                alarmMarkerItem = alarmItems
                polyline?.remove()
                // Old markers are removed here but these lists are not emptied;
                // addStartAndEndMarker, showFrequentPlace and showAlarm each clear their own list
                // before adding.
                startAndEndMarkers.forEach { marker ->
                    marker.remove()
                }
                frequentMarkers.forEach { marker ->
                    marker.remove()
                }
                alarmMarkers.forEach { marker ->
                    marker.remove()
                }

                if (latLngList != null) {
                    showTrack(latLngList)
                }
                // A toggle made before this data arrived is applied here.
                if (hasShowAlwaysStop) {
                    showHideAlwaysStop(true)
                }

                if (hasShowAlarm) {
                    showHideAlarm(true)
                }
                (activity as? BaseActivity)?.dismissProgressDialog()
            }
        }
    }

    internal fun showTrack(latLng: ArrayList<LatLng>) {
        // The 16 dp width is converted to pixels for the line.
        val options: PolylineOptions = PolylineOptions().addAll(latLng)
            .width(ScreenUtil.dip(16))
            .setCustomTexture(
                BitmapDescriptorFactory.fromResource(R.mipmap.ic_texture_map_line)
            )
        polyline = mMap?.addPolyline(options)

        // 所有点在视图内
        AMapHelper.setAllPointInMap(mMap, latLng)
        addStartAndEndMarker(latLng)
    }

    /**
     * 显示或隐藏常停地点
     */
    fun showHideAlwaysStop(show: Boolean) {
        // The flag is stored even when hiding, so a later setContent redraws these markers only
        // while it is true.
        hasShowAlwaysStop = show
        if (show) {
            showFrequentPlace()
        } else {
            // Hiding removes the markers but keeps them in the list; the next show removes them
            // again and then clears the list.
            frequentMarkers.forEach { marker -> marker.remove() }
        }
    }

    /**
     * 显示或隐藏报警信息
     */
    fun showHideAlarm(show: Boolean) {
        hasShowAlarm = show
        if (show) {
            showAlarm()
        } else {
            alarmMarkers.forEach { marker -> marker.remove() }
        }
    }

    private fun addStartAndEndMarker(latLng: ArrayList<LatLng>) {
        startAndEndMarkers.forEach { marker -> marker.remove() }
        startAndEndMarkers.clear()
        // 没有轨迹点时不显示起点终点
        if (latLng.isEmpty()) {
            return
        }

        // Both markers use anchor (0.5, 1.0), the bottom center, so the icon's tip sits on the
        // first or last track point.
        val startOption = AMapHelper.createNormalMarkerOption(
            latLng[0],
            R.mipmap.ic_marker_track_start,
            0.5f,
            1.0f
        )

        val endOption = AMapHelper.createNormalMarkerOption(
            latLng[latLng.size - 1],
            R.mipmap.ic_marker_track_end,
            0.5f,
            1.0f
        )
        val markerList = arrayListOf(startOption, endOption)
        // With no map this becomes an empty list, so nothing stale is left to remove later.
        startAndEndMarkers = mMap?.addMarkers(markerList, false) ?: arrayListOf()
    }

    private fun showAlarm() {
        // Returns without a map, unlike showFrequentPlace, which dereferences mMap directly.
        if (mMap == null) {
            return
        }
        alarmMarkers.clear()
        // An empty alarm list still shows the toast each time alarms are switched on.
        if (alarmMarkerItem.isEmpty()) {
            ToastUtil.showShortToast("查询时间段内无报警")
        }
        alarmMarkerItem.forEach {
            val marker = mMap!!.addMarker(
                AMapHelper.createNormalMarkerOption(
                    it.latLng,
                    R.mipmap.ic_marker_alarm, 0.5f,
                    1.0f
                )
            )
            // Attaching the item makes the marker respond to taps in the listener set in initView.
            marker.setObject(it)
            alarmMarkers.add(marker)
        }
    }

    /**
     * 显示常停地点TOP3
     */
    private fun showFrequentPlace() {
        frequentMarkers.forEach { marker -> marker.remove() }
        frequentMarkers.clear()
        // Only the first three items are shown. With five items, markers get ranks 1 to 3 and the
        // last two are not drawn.
        val showItems = if (frequentMarkerItem.size > 3) {
            frequentMarkerItem.take(3) as ArrayList<MarkerItem>
        } else {
            frequentMarkerItem
        }
        showItems.forEachIndexed { index, markerItem ->
            val frequentIndex = index + 1
            // Requires both the map and an attached activity. The option builder receives the
            // 1-based rank of the item.
            val marker = mMap!!.addMarker(
                AMapHelper.createFrequentMarkerOption(
                    activity!!, markerItem.latLng, frequentIndex
                )
            )
            marker.setObject(markerItem)
            frequentMarkers.add(marker)
        }
    }
}
