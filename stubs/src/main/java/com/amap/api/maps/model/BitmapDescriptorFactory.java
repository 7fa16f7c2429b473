/*
 * Stand-in for AMap's SDK (com.amap.api.maps.model.BitmapDescriptorFactory): makes overlay
 * images. fromResource keeps the resource id; fromView measures, lays out and draws the view
 * into a bitmap (as the SDK does); fromBitmap keeps the bitmap.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

public final class BitmapDescriptorFactory {
    private static final String TAG = "BitmapDescriptorFactory";

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor fromView(View view) {
        if (view == null) return null;
        Bitmap bitmap = null;
        try {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            int w = Math.max(1, view.getMeasuredWidth());
            int h = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, w, h);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } catch (Throwable t) {
            Log.w(TAG, "fromView: could not render the view: " + t);
        }
        return new BitmapDescriptor(bitmap, 0);
    }
}
