/*
 * Stand-in for AMap's SDK (com.amap.api.maps.MapView): a plain view in place of the GL map. It is
 * a FrameLayout with a light background (darker for the satellite and night types) on which the
 * stand-in AMap's lines and markers are drawn at their projected places, with the shown
 * info window laid over it. Taps are reported as marker or map clicks, drags move the camera, and
 * every touch goes to the map's touch listener.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {
    private static final int LINE_DEFAULT_COLOR = 0xFF2E7BF6;
    private static final String LOGO_TEXT = "AMap stand-in";

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Bitmap> resourceBitmaps = new HashMap<Integer, Bitmap>();
    private float density = 1f;
    private int touchSlop = 8;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean tapCandidate;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = new AMap(null);
        init();
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        map = new AMap(options);
        init();
    }

    MapView(Context context, AMap map) {
        super(context);
        this.map = map;
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setClickable(true);
        setContentDescription("map");
        try {
            density = getResources().getDisplayMetrics().density;
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        } catch (RuntimeException ignored) {
            // keep the defaults
        }
        map.attachView(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, as are onResume, onPause, onSaveInstanceState and onLowMemory; in the
     * AMap SDK these lifecycle calls create, render and pause the map, while this map works
     * without any of them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.detachView(this);
    }

    /**
     * A flat background colour is the only sign of the map type, and no tiles or imagery are
     * drawn, unlike the SDK's map.
     */
    void applyMapType(int type) {
        switch (type) {
            case AMap.MAP_TYPE_SATELLITE:
                setBackgroundColor(0xFF4B5E45);
                break;
            case AMap.MAP_TYPE_NIGHT:
                setBackgroundColor(0xFF1E2835);
                break;
            default:
                setBackgroundColor(0xFFF3F1EC);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onViewAttached(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewChanged();
    }

    // ---------------------------------------------------------------------------------------
    // Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        // Only one-finger taps and drags are handled, so the pinch zoom, rotate and tilt gestures
        // that the SDK map supports do nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) tapCandidate = false;
                if (!tapCandidate) {
                    map.onDrag(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate) map.onTap(event.getX(), event.getY());
                tapCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** The topmost visible marker whose icon (or, without one, a 24 dp circle) is under (x, y). */
    Marker findMarkerAt(float x, float y, List<Marker> markers) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (!m.isVisible() || m.getPosition() == null) continue;
            double[] p = map.toScreen(m.getPosition());
            Bitmap icon = bitmapFor(m.getIcon());
            if (icon != null) {
                double left = p[0] - icon.getWidth() * m.getAnchorU();
                double top = p[1] - icon.getHeight() * m.getAnchorV();
                if (x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight()) return m;
            } else if (Math.hypot(x - p[0], y - p[1]) <= 24 * density) {
                return m;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Info window

    void showInfoWindowView(View window) {
        if (window.getParent() == this) return;
        if (window.getParent() instanceof ViewGroup) ((ViewGroup) window.getParent()).removeView(window);
        addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindowView(View window) {
        if (window.getParent() == this) removeView(window);
    }

    /** Places the window centred above the marker's icon, moved by the marker's window offset. */
    void layoutInfoWindow(View window, Marker marker) {
        if (marker == null || marker.getPosition() == null || window.getParent() != this) return;
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        window.measure(spec, spec);
        double[] p = map.toScreen(marker.getPosition());
        Bitmap icon = bitmapFor(marker.getIcon());
        double iconTop = icon == null ? p[1] : p[1] - icon.getHeight() * marker.getAnchorV();
        window.setTranslationX((float) (p[0] - window.getMeasuredWidth() / 2.0 + marker.getInfoWindowOffsetX()));
        window.setTranslationY((float) (iconTop - window.getMeasuredHeight() + marker.getInfoWindowOffsetY()));
    }

    // ---------------------------------------------------------------------------------------
    // Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = map.getScalePerPixel();
        for (Polyline line : new ArrayList<Polyline>(map.polylinesForDrawing())) {
            List<LatLng> points = line.getPoints();
            if (!line.isVisible() || points.size() < 2) continue;
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                double[] p = map.toScreen(points.get(i));
                if (i == 0) path.moveTo((float) p[0], (float) p[1]);
                else path.lineTo((float) p[0], (float) p[1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            // A custom texture is never drawn, unlike the SDK, which paints the texture along the
            // line; a textured line becomes a solid stroke, in the default blue when its colour is
            // left at opaque black.
            boolean untinted = line.getCustomTexture() != null && line.getColor() == 0xFF000000;
            paint.setColor(untinted ? LINE_DEFAULT_COLOR : line.getColor());
            canvas.drawPath(path, paint);
        }
        for (Marker m : new ArrayList<Marker>(map.markersForDrawing())) {
            if (!m.isVisible() || m.getPosition() == null) continue;
            double[] p = map.toScreen(m.getPosition());
            Bitmap icon = bitmapFor(m.getIcon());
            if (icon != null) {
                canvas.save();
                canvas.translate((float) p[0], (float) p[1]);
                canvas.rotate(-m.getRotateAngle());
                canvas.drawBitmap(icon, -icon.getWidth() * m.getAnchorU(), -icon.getHeight() * m.getAnchorV(), null);
                canvas.restore();
            } else {
                // A marker without an icon appears as a small red dot rather than the SDK's
                // default marker pin.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE5484D);
                canvas.drawCircle((float) p[0], (float) p[1], 6 * density, paint);
            }
        }
        drawLogo(canvas);
    }

    private void drawLogo(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setTextSize(10 * density);
        float textWidth = paint.measureText(LOGO_TEXT);
        float margin = 6 * density;
        float x;
        switch (map.getUiSettings().getLogoPosition()) {
            case AMapOptions.LOGO_POSITION_BOTTOM_CENTER:
                x = (getWidth() - textWidth) / 2;
                break;
            case AMapOptions.LOGO_POSITION_BOTTOM_RIGHT:
                x = getWidth() - textWidth - margin;
                break;
            default:
                x = margin;
                break;
        }
        canvas.drawText(LOGO_TEXT, x, getHeight() - margin, paint);
    }

    /** The descriptor's bitmap, or its resource decoded (and kept) with this view's resources. */
    private Bitmap bitmapFor(BitmapDescriptor descriptor) {
        if (descriptor == null) return null;
        if (descriptor.getBitmap() != null) return descriptor.getBitmap();
        int id = descriptor.getResourceId();
        if (id == 0) return null;
        if (resourceBitmaps.containsKey(id)) return resourceBitmaps.get(id);
        Bitmap bitmap = null;
        try {
            Drawable drawable = getContext().getDrawable(id);
            if (drawable != null) {
                int w = Math.max(1, drawable.getIntrinsicWidth());
                int h = Math.max(1, drawable.getIntrinsicHeight());
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(c);
            }
        } catch (Throwable t) {
            bitmap = null;
        }
        resourceBitmaps.put(id, bitmap);
        return bitmap;
    }
}
