/*
 * Stand-in for AMap's SDK: not an SDK type. The link from a marker, line or circle back to the
 * stand-in map (com.amap.api.maps.AMap) that holds it, so that remove(), showInfoWindow() and
 * changes reach the map. The app never uses it.
 */
package com.amap.api.maps.model;

public interface OverlayOwner {
    void onOverlayRemoved(Object overlay);

    void onOverlayChanged(Object overlay);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
