/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.LatLngBounds): a rectangle given by its
 * south-west and north-east corners, with a Builder that grows it around included points.
 * A Builder that got no points builds bounds with null corners; the stand-in map ignores a
 * camera update made from such bounds.
 */
package com.amap.api.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** True when the point lies inside (edges included); false for empty bounds. */
    public boolean contains(LatLng point) {
        if (point == null || southwest == null || northeast == null) return false;
        double minLat = Math.min(southwest.latitude, northeast.latitude);
        double maxLat = Math.max(southwest.latitude, northeast.latitude);
        double minLng = Math.min(southwest.longitude, northeast.longitude);
        double maxLng = Math.max(southwest.longitude, northeast.longitude);
        return point.latitude >= minLat && point.latitude <= maxLat
                && point.longitude >= minLng && point.longitude <= maxLng;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngBounds)) return false;
        LatLngBounds b = (LatLngBounds) o;
        return eq(southwest, b.southwest) && eq(northeast, b.northeast);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return 31 * (southwest == null ? 0 : southwest.hashCode()) + (northeast == null ? 0 : northeast.hashCode());
    }

    @Override
    public String toString() {
        return "southwest=" + southwest + " northeast=" + northeast;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            if (point == null) return this;
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) return new LatLngBounds(null, null);
            return new LatLngBounds(new LatLng(south, west, false), new LatLng(north, east, false));
        }
    }
}
