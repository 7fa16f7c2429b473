/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.Marker): a point overlay on the stand-in map.
 * It keeps its position, title, snippet, icon, anchor, rotation, visibility and attached object;
 * remove() takes it off the map, and showInfoWindow() asks the map's InfoWindowAdapter for the
 * window view, which the map keeps and shows over its view.
 */
package com.amap.api.maps.model;

public final class Marker {
    private static int counter;

    private final OverlayOwner owner;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotateAngle;
    private boolean visible;
    private boolean draggable;
    private boolean infoWindowEnable;
    private int infoWindowOffsetX;
    private int infoWindowOffsetY;
    private float zIndex;
    private float alpha;
    private Object object;
    private boolean removed;

    /** Made by the stand-in map's addMarker; the values of the options are copied. */
    public Marker(OverlayOwner owner, MarkerOptions options) {
        this.owner = owner;
        synchronized (Marker.class) {
            this.id = "Marker" + (++counter);
        }
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotateAngle = options.getRotateAngle();
        visible = options.isVisible();
        draggable = options.isDraggable();
        infoWindowEnable = options.isInfoWindowEnable();
        infoWindowOffsetX = options.getInfoWindowOffsetX();
        infoWindowOffsetY = options.getInfoWindowOffsetY();
        zIndex = options.getZIndex();
        alpha = options.getAlpha();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** Stand-in extra (the SDK has getIcons()): the current icon. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        changed();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /** Degrees, counter-clockwise from north, as in the SDK. */
    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && isInfoWindowShown()) hideInfoWindow();
        changed();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        if (!enable && isInfoWindowShown()) hideInfoWindow();
    }

    public int getInfoWindowOffsetX() {
        return infoWindowOffsetX;
    }

    public int getInfoWindowOffsetY() {
        return infoWindowOffsetY;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** Stand-in extra: true once remove() or destroy() ran. */
    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (removed) return;
        if (isInfoWindowShown()) hideInfoWindow();
        removed = true;
        if (owner != null) owner.onOverlayRemoved(this);
    }

    public void destroy() {
        remove();
    }

    public void showInfoWindow() {
        if (!removed && owner != null) owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (owner != null) owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner != null && owner.isInfoWindowShown(this);
    }

    private void changed() {
        if (!removed && owner != null) owner.onOverlayChanged(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + (title != null ? " '" + title + "'" : "") + "}";
    }
}
