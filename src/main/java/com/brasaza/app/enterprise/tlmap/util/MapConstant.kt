/*
 * Holds shared map values: point-of-interest category codes, a fixed test track, a test device
 * point and the driving strategy used for route queries. The strategy comes from the navigation
 * SDK singleton, built on the global application context, and falls back to zero when the
 * conversion throws.
 */
package com.brasaza.app.enterprise.tlmap.util

import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider

object MapConstant {
    const val POI_GAS_STATION = "010100"//POI（兴趣点）加油站编码
    const val POI_POLICE_STATION = "130501"//POI（兴趣点）派出所编码
    /**
     * Nineteen points kept in order, so they form one polyline for testing.
     */
    val testTrack = arrayListOf(
        LatLng(30.551406, 104.068149),
        LatLng(30.551425, 104.062742),
        LatLng(30.550801, 104.062962),
        LatLng(30.549965, 104.063456),
        LatLng(30.550399, 104.063155),
        LatLng(30.549327, 104.063777),
        LatLng(30.548782, 104.064003),
        LatLng(30.547664, 104.064292),
        LatLng(30.547618, 104.064282),
        LatLng(30.546999, 104.064389),
        LatLng(30.546824, 104.062908),
        LatLng(30.546815, 104.061814),
        LatLng(30.546787, 104.057984),
        LatLng(30.546750, 104.053188),
        LatLng(30.546774, 104.049235),
        LatLng(30.546750, 104.046558),
        LatLng(30.545191, 104.046528),
        LatLng(30.542243, 104.046538),
        LatLng(30.542065, 104.037018)
    )

    val testDeviceLatLng = LatLng(39.875219, 116.233960)

    fun getNaviStrategy(): Int {
        val instance = AMapNavi.getInstance(GlobalContextProvider.globalContext.applicationContext)
        return try {
            // Only the first flag is true, and the SDK turns these flags into its strategy
            // integer.
            instance.strategyConvert(true, false, false, false, false)
        } catch (e: Exception) {
            e.printStackTrace()
            // Zero is returned so that callers still get a strategy value.
            0
        }
    }
}
