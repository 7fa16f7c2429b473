/*
 * Stand-in for AMap's SDK (com.amap.api.location.AMapLocationListener): receives each fix or
 * failure of the stand-in AMapLocationClient, on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
