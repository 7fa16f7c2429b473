/*
 * Stand-in for AMap's SDK (com.amap.api.navi.AMapNavi): the navigation engine, which cannot run
 * here. It only gives a route-planning strategy code for route options (strategyConvert), with
 * the numbers of AMap's documented strategy table.
 */
package com.amap.api.navi;

import android.content.Context;

public class AMapNavi {
    private static AMapNavi instance;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * Single-route codes: 0 fastest, 1 avoid cost, 4 avoid congestion, 6 no highway, 7 no highway
     * and avoid cost, 8 avoid cost and congestion, 9 no highway, avoid cost and congestion.
     * Multiple-route codes: 10 default, 12 avoid congestion, 13 no highway, 14 avoid cost,
     * 15 congestion and no highway, 16 no highway and avoid cost, 17 congestion and avoid cost,
     * 18 all three, 19 highway first, 20 congestion and highway first (cost is then ignored).
     * A single-route mix without its own code takes the nearest listed one (highway first is not
     * a single-route choice and is ignored there). Avoiding and preferring highways at once is not
     * a strategy and throws IllegalArgumentException.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        if (avoidHighway && prioritiseHighway) {
            throw new IllegalArgumentException("avoidHighway and prioritiseHighway cannot both be set");
        }
        if (multipleRoute) {
            if (prioritiseHighway) return avoidCongestion ? 20 : 19;
            if (avoidCongestion && avoidHighway && avoidCost) return 18;
            if (avoidCongestion && avoidCost) return 17;
            if (avoidHighway && avoidCost) return 16;
            if (avoidCongestion && avoidHighway) return 15;
            if (avoidCost) return 14;
            if (avoidHighway) return 13;
            if (avoidCongestion) return 12;
            return 10;
        }
        if (avoidCongestion && avoidHighway && avoidCost) return 9;
        if (avoidCongestion && avoidCost) return 8;
        if (avoidHighway && avoidCost) return 7;
        if (avoidHighway) return 6;
        if (avoidCongestion) return 4;
        if (avoidCost) return 1;
        return 0;
    }
}
