/*
 * Wraps the map SDK's navigation in two ways: it opens the built-in driving navigation page
 * between two points, or it computes a driving route asynchronously and hands the coordinates back
 * through callbacks. Route planning builds a search object, attaches a listener that acts only on
 * driving results, then starts the query with the strategy from MapConstant. The result arrives
 * later through onSuccess or onErr.
 */
package com.brasaza.app.enterprise.tlmap.util

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.amap.api.navi.AmapPageType
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil

object NavUtil {
    //跳转至高德导航页
    fun toNavPage(context: Context, latLngStart: LatLng?, latlngEnd: LatLng) {
        // With no start point, no page opens; the user gets a toast and the call returns.
        if (latLngStart == null) {
            ToastUtil.showShortToast("暂未获取到当前位置，请稍后再试")
            return
        }
        // Both endpoints are wrapped as POIs with empty name and id.
        val poiStart = Poi("", latLngStart, "")
        val poiEnd = Poi("", latlngEnd, "")
        //参数依次为：导航起点、途经点（不传）、导航终点、导航方式（驾车）、页面类型（导航页）
        val params = AmapNaviParams(poiStart, null, poiEnd, AmapNaviType.DRIVER, AmapPageType.NAVI)
        AmapNaviPage.getInstance().showRouteActivity(context, params, null)
    }

    //规划路线，成功时返回距离最短路线的全部坐标点
    fun routeSearch(
        context: Context, from: LatLng, to: LatLng,
        onSuccess: (List<LatLng>) -> Unit,
        onErr: () -> Unit
    ) {
        val mRsearch = RouteSearch(context)
        mRsearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
            override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {

            }

            override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
            }

            override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
                // 1000 is the SDK's success code; any other code, or a null result, goes to onErr.
                if (errorCode == 1000 && result != null) {
                    val nodes = ArrayList<LatLng>()
                    val paths: MutableList<DrivePath>? = result.paths
                    // Picks the path with the smallest distance; for paths of 5200 m and 4800 m,
                    // the 4800 m one wins.
                    val drivePath = paths?.minByOrNull { it.distance }
                    val steps = drivePath?.steps

                    // Step polylines are joined in order, so if the path or its steps are missing,
                    // onSuccess still gets an empty list.
                    steps?.forEach {
                        val ss = it.polyline
                        nodes.addAll(
                            ss.map { LatLng(it.latitude, it.longitude) }
                        )
                    }
                    onSuccess(nodes)
                } else {
                    onErr()
                }
            }

            override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {

            }
        })
        val fromAndTo = RouteSearch.FromAndTo(
            LatLonPoint(from.latitude, from.longitude),
            LatLonPoint(to.latitude, to.longitude)
        )
        //路线规划策略
        val strategy: Int = MapConstant.getNaviStrategy()
        /**
         * a:起止点类
         * b:驾车、货车算路策略
         * c:途经点的坐标
         * d:避让区域
         * e:避让道路
         */
        val query = RouteSearch.DriveRouteQuery(fromAndTo, strategy, null, null, "")
        // Returns at once; the listener fires later.
        mRsearch.calculateDriveRouteAsyn(query)
    }
}
