/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.PolylineOptions): the builder a line is added
 * from. Setters change this object and return it. width(int) is a stand-in extra so that Kotlin
 * callers passing an Int pixel width compile; it does the same as width(float).
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This stub keeps only points, width, colour, one texture, visibility, geodesic, dotted line and
 * z-index; AMap's class also offers per-segment colours and gradients, which are missing here.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width = 10f;
    private int color = 0xFF000000;
    private BitmapDescriptor customTexture;
    private boolean visible = true;
    private boolean geodesic;
    private boolean dottedLine;
    private float zIndex;

    public PolylineOptions add(LatLng point) {
        if (point != null) points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... points) {
        if (points != null) {
            for (LatLng p : points) add(p);
        }
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        if (points != null) {
            for (LatLng p : points) add(p);
        }
        return this;
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        if (points != null) addAll(points);
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions width(int width) {
        return width((float) width);
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public float getZIndex() {
        return zIndex;
    }
}
