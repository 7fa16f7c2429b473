/*
 * Stand-in for AMap's SDK (com.amap.api.maps.Projection): converts between map points and pixel
 * positions in the map view, using Web Mercator with 256-pixel tiles around the current camera
 * (the camera target sits at the view's centre; bearing and tilt are not applied).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) return null;
        return map.fromScreen(point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) return null;
        double[] p = map.toScreen(latLng);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }
}
