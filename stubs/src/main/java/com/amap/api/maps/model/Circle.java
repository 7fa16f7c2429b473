/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.Circle): a circle (centre and radius in
 * metres) on the stand-in map; remove() takes it off the map.
 */
package com.amap.api.maps.model;

public final class Circle {
    private static int counter;

    private final OverlayOwner owner;
    private final String id;
    private LatLng center;
    private double radius;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private boolean visible;
    private float zIndex;
    private boolean removed;

    /** Made by the stand-in map's addCircle; the values of the options are copied. */
    public Circle(OverlayOwner owner, CircleOptions options) {
        this.owner = owner;
        synchronized (Circle.class) {
            this.id = "Circle" + (++counter);
        }
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        visible = options.isVisible();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        changed();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        changed();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        changed();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    /** True when the point lies within radius metres of the centre (great-circle distance). */
    public boolean contains(LatLng point) {
        if (point == null || center == null) return false;
        double r = 6371008.8;
        double p1 = Math.toRadians(center.latitude), p2 = Math.toRadians(point.latitude);
        double dp = p2 - p1, dl = Math.toRadians(point.longitude - center.longitude);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a))) <= radius;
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
}
