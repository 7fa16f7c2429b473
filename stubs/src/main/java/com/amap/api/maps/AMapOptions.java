/*
 * Stand-in for AMap's SDK (com.amap.api.maps.AMapOptions): map creation options and the logo
 * position constants. The stand-in map reads the initial camera and map type from it.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
    public static final int LOGO_POSITION_BOTTOM_CENTER = 1;
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    private CameraPosition camera;
    private int mapType = AMap.MAP_TYPE_NORMAL;
    private int logoPosition = LOGO_POSITION_BOTTOM_LEFT;

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public AMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public AMapOptions logoPosition(int position) {
        this.logoPosition = position;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public int getLogoPosition() {
        return logoPosition;
    }
}
