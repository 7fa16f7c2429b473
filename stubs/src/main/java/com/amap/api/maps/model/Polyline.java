/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.Polyline): a line on the stand-in map. It keeps
 * its points, width, colour, texture and visibility; remove() takes it off the map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private static int counter;

    private final OverlayOwner owner;
    private final String id;
    private List<LatLng> points;
    private float width;
    private int color;
    private BitmapDescriptor customTexture;
    private boolean visible;
    private boolean dottedLine;
    private float zIndex;
    private boolean removed;

    /** Made by the stand-in map's addPolyline; the values of the options are copied. */
    public Polyline(OverlayOwner owner, PolylineOptions options) {
        this.owner = owner;
        synchronized (Polyline.class) {
            this.id = "Polyline" + (++counter);
        }
        points = new ArrayList<LatLng>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        customTexture = options.getCustomTexture();
        visible = options.isVisible();
        dottedLine = options.isDottedLine();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = points == null ? new ArrayList<LatLng>() : new ArrayList<LatLng>(points);
        changed();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    /** Stand-in extra: the texture the line was added with. */
    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public void setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    /** Stand-in extra: true once remove() ran. */
    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        if (owner != null) owner.onOverlayRemoved(this);
    }

    private void changed() {
        if (!removed && owner != null) owner.onOverlayChanged(this);
    }

    @Override
    public String toString() {
        return "Polyline{" + id + " " + points.size() + " points}";
    }
}
