/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.BitmapDescriptor): an overlay image. Here it
 * holds either a bitmap (from a view or a bitmap) or the drawable resource id it was made from;
 * the stand-in map view decodes resource ids itself when it draws.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor implements Cloneable {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap, or null when the descriptor was made from a resource id or rendering failed. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in extra: the drawable resource id, or 0 when the descriptor holds a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public void recycle() {
        // Nothing native to free in the stand-in.
    }

    @Override
    public BitmapDescriptor clone() {
        return new BitmapDescriptor(bitmap, resourceId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapDescriptor)) return false;
        BitmapDescriptor d = (BitmapDescriptor) o;
        return bitmap == d.bitmap && resourceId == d.resourceId;
    }

    @Override
    public int hashCode() {
        return 31 * (bitmap == null ? 0 : bitmap.hashCode()) + resourceId;
    }

    @Override
    public String toString() {
        return bitmap != null ? "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}"
                : "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
    }
}
