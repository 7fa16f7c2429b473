/*
 * Stand-in for AMap's SDK (com.amap.api.navi.INaviInfoCallback): the navigation page's callback
 * (a subset of the SDK's methods). The navigation page stand-in starts no navigation, so it never
 * calls it.
 */
package com.amap.api.navi;

public interface INaviInfoCallback {
    void onInitNaviFailure();

    void onStartNavi(int type);

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onArriveDestination(boolean isEmulatorNavi);

    void onExitPage(int pageType);
}
