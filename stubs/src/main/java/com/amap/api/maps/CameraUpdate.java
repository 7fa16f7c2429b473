/*
 * Stand-in for AMap's SDK (com.amap.api.maps.CameraUpdate): one camera change, made by
 * CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    enum Kind { POSITION, LATLNG, LATLNG_ZOOM, ZOOM_TO, ZOOM_BY, BEARING, BOUNDS }

    final Kind kind;
    final CameraPosition position;
    final LatLng latLng;
    final float value;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(Kind kind, CameraPosition position, LatLng latLng, float value, LatLngBounds bounds, int padding) {
        this.kind = kind;
        this.position = position;
        this.latLng = latLng;
        this.value = value;
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + kind + (latLng != null ? " " + latLng : "") + (position != null ? " " + position : "")
                + (bounds != null ? " " + bounds + " padding=" + padding : "") + " value=" + value + "}";
    }
}
