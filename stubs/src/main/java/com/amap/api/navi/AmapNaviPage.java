/*
 * Stand-in for AMap's SDK (com.amap.api.navi.AmapNaviPage): AMap's navigation page cannot run
 * here, so showRouteActivity only records the request (read it back with getLastParams()) and
 * logs it; no activity is started and the callback is not called.
 */
package com.amap.api.navi;

import android.content.Context;
import android.util.Log;

public class AmapNaviPage {
    private static final String TAG = "AmapNaviPage";
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private static volatile AmapNaviParams lastParams;

    private AmapNaviPage() {
    }

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        lastParams = params;
        Log.i(TAG, "navigation page requested (stand-in, nothing started): " + params);
    }

    public void exitRouteActivity() {
        Log.i(TAG, "navigation page closed (stand-in)");
    }

    /** Stand-in extra: the params of the last showRouteActivity call, or null. */
    public AmapNaviParams getLastParams() {
        return lastParams;
    }
}
