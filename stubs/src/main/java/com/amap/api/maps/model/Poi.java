/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.Poi): a named point, used here as the start
 * and end of a navigation request.
 */
package com.amap.api.maps.model;

public class Poi {
    private final String name;
    private final LatLng coordinate;
    private final String poiId;

    public Poi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getPoiId() {
        return poiId;
    }

    @Override
    public String toString() {
        return "Poi{name='" + name + "', coordinate=" + coordinate + ", poiId='" + poiId + "'}";
    }
}
