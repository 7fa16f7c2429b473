/*
 * Stand-in for AMap's SDK (com.amap.api.maps.AMap): the map controller behind a MapView or
 * SupportMapFragment. There are no tiles or GL here: it keeps the markers and lines
 * added to it, the camera (centre, zoom, bearing; Web Mercator with 256-pixel tiles for the
 * projection, the scale and fitting bounds into the view) and the map type, and calls the app's
 * listeners on the main thread: camera change (once per change, after it), map loaded (once the
 * view is attached), marker and map clicks (from taps on the view) and map touches. A marker's
 * showInfoWindow() asks the InfoWindowAdapter for the window view, which is kept and shown over
 * the map view above the marker.
 */
package com.amap.api.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.OverlayOwner;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;
    public static final int MAP_TYPE_NAVI = 4;
    public static final int MAP_TYPE_BUS = 5;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private static final double TILE_SIZE = 256.0;
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_MERCATOR_LAT = 85.05112878;
    /** Tiananmen, where AMap's camera starts when nothing else is given. */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.90923, 116.397428);
    private static final float DEFAULT_ZOOM = 10f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Owner owner = new Owner();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();

    private CameraPosition camera;
    private float minZoom = 3f;
    private float maxZoom = 20f;
    private int mapType = MAP_TYPE_NORMAL;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener pendingLoadedListener;

    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;

    private MapView view;
    private boolean loaded;
    private boolean cameraEventPending;
    private Marker infoWindowMarker;
    private View infoWindowView;

    AMap(AMapOptions options) {
        CameraPosition start = options == null ? null : options.getCamera();
        camera = start != null && start.target != null ? start
                : new CameraPosition(DEFAULT_TARGET, DEFAULT_ZOOM, 0f, 0f);
        if (options != null) {
            mapType = options.getMapType();
            uiSettings.setLogoPosition(options.getLogoPosition());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Settings, camera and map type

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) return;
        setCamera(resolve(update));
    }

    /** No animation in the stand-in: the camera is at its end at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public void setMaxZoomLevel(float zoom) {
        if (Float.isNaN(zoom)) return;
        maxZoom = zoom;
        if (minZoom > maxZoom) minZoom = maxZoom;
        setCamera(new CameraPosition(camera.target, clampZoom(camera.zoom), camera.tilt, camera.bearing));
    }

    public void setMinZoomLevel(float zoom) {
        if (Float.isNaN(zoom)) return;
        minZoom = zoom;
        if (maxZoom < minZoom) maxZoom = minZoom;
        setCamera(new CameraPosition(camera.target, clampZoom(camera.zoom), camera.tilt, camera.bearing));
    }

    /** Metres on the ground per pixel of the view at the camera target. */
    public float getScalePerPixel() {
        double lat = Math.toRadians(camera.target.latitude);
        return (float) (Math.cos(lat) * 2 * Math.PI * EARTH_RADIUS / worldSize(camera.zoom));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        if (view != null) view.applyMapType(type);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /**
     * Like setMyLocationStyle, this only records the value, whereas the SDK also shows the
     * my-location layer and starts locating on its own.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---------------------------------------------------------------------------------------
    // Overlays

    public Marker addMarker(MarkerOptions options) {
        if (options == null) return null;
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        refreshView();
        return marker;
    }

    /** Adds each option in order; with moveToCenter the camera then fits all their positions. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        if (options == null) return added;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (MarkerOptions o : options) {
            Marker m = addMarker(o);
            if (m != null) {
                added.add(m);
                bounds.include(m.getPosition());
            }
        }
        if (moveToCenter && !added.isEmpty()) moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        if (options == null) return null;
        Polyline line = new Polyline(owner, options);
        polylines.add(line);
        refreshView();
        return line;
    }

    /** The visible markers whose position lies inside the map view. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> out = new ArrayList<Marker>();
        int w = viewWidth(), h = viewHeight();
        for (Marker m : markers) {
            if (!m.isVisible() || m.getPosition() == null) continue;
            double[] p = toScreen(m.getPosition());
            if (p[0] >= 0 && p[0] <= w && p[1] >= 0 && p[1] <= h) out.add(m);
        }
        return out;
    }

    /** Stand-in extra: every marker on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Stand-in extra: every line on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    /** Stand-in extra: the view of the info window now shown, or null. */
    public View getInfoWindowView() {
        return infoWindowMarker == null ? null : infoWindowView;
    }

    /** Removes every marker and line. */
    public void clear() {
        closeInfoWindow();
        for (Marker m : new ArrayList<Marker>(markers)) m.remove();
        for (Polyline p : new ArrayList<Polyline>(polylines)) p.remove();
        refreshView();
    }

    // ---------------------------------------------------------------------------------------
    // Listeners

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Called once on the main thread when the map view is attached, or at once if it already is. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener == null) {
            pendingLoadedListener = null;
        } else if (loaded) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        } else {
            pendingLoadedListener = listener;
        }
    }

    // ---------------------------------------------------------------------------------------
    // The view side (MapView calls these)

    void attachView(MapView mapView) {
        view = mapView;
        mapView.applyMapType(mapType);
        if (infoWindowView != null) {
            mapView.showInfoWindowView(infoWindowView);
            mapView.layoutInfoWindow(infoWindowView, infoWindowMarker);
        }
    }

    void detachView(MapView mapView) {
        if (view == mapView) {
            if (infoWindowView != null) mapView.hideInfoWindowView(infoWindowView);
            view = null;
        }
    }

    void onViewAttached(MapView mapView) {
        if (view != mapView) attachView(mapView);
        if (loaded) return;
        loaded = true;
        final OnMapLoadedListener listener = pendingLoadedListener;
        pendingLoadedListener = null;
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    void onViewChanged() {
        refreshView();
    }

    void dispatchTouch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
    }

    /** A tap at (x, y) in the view: the marker under it is clicked, or else the map. */
    void onTap(float x, float y) {
        Marker hit = view == null ? null : view.findMarkerAt(x, y, markers);
        if (hit != null) {
            boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(hit);
            if (!consumed) {
                hit.showInfoWindow();
                if (hit.getPosition() != null) moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** A drag by (dx, dy) pixels moves the map with the finger when scrolling is enabled. */
    void onDrag(float dx, float dy) {
        if (!uiSettings.isScrollGesturesEnabled()) return;
        LatLng target = fromScreen(viewWidth() / 2f - dx, viewHeight() / 2f - dy);
        moveCamera(CameraUpdateFactory.newLatLng(target));
    }

    List<Marker> markersForDrawing() {
        return markers;
    }

    List<Polyline> polylinesForDrawing() {
        return polylines;
    }

    // ---------------------------------------------------------------------------------------
    // Projection

    double[] toScreen(LatLng latLng) {
        double world = worldSize(camera.zoom);
        double dx = mercX(latLng.longitude) - mercX(camera.target.longitude);
        if (dx > 0.5) dx -= 1.0;
        if (dx < -0.5) dx += 1.0;
        double dy = mercY(latLng.latitude) - mercY(camera.target.latitude);
        return new double[] {dx * world + viewWidth() / 2.0, dy * world + viewHeight() / 2.0};
    }

    /**
     * Like toScreen, this ignores bearing and tilt, so on a rotated camera it disagrees with the
     * SDK.
     */
    LatLng fromScreen(float x, float y) {
        double world = worldSize(camera.zoom);
        double mx = mercX(camera.target.longitude) + (x - viewWidth() / 2.0) / world;
        double my = mercY(camera.target.latitude) + (y - viewHeight() / 2.0) / world;
        my = Math.max(0.0, Math.min(1.0, my));
        return new LatLng(latFromY(my), mx * 360.0 - 180.0);
    }

    int viewWidth() {
        if (view != null && view.getWidth() > 0) return view.getWidth();
        DisplayMetrics dm = metrics();
        return dm != null && dm.widthPixels > 0 ? dm.widthPixels : 1080;
    }

    int viewHeight() {
        if (view != null && view.getHeight() > 0) return view.getHeight();
        DisplayMetrics dm = metrics();
        return dm != null && dm.heightPixels > 0 ? dm.heightPixels : 1920;
    }

    private DisplayMetrics metrics() {
        try {
            return view != null ? view.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double clamped = Math.max(-MAX_MERCATOR_LAT, Math.min(MAX_MERCATOR_LAT, lat));
        double s = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double latFromY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    // ---------------------------------------------------------------------------------------
    // Camera internals

    private float clampZoom(float zoom) {
        if (Float.isNaN(zoom)) return camera == null ? DEFAULT_ZOOM : camera.zoom;
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    private static float normalizeBearing(float bearing) {
        float b = bearing % 360f;
        return b < 0 ? b + 360f : b;
    }

    private CameraPosition resolve(CameraUpdate u) {
        CameraPosition c = camera;
        switch (u.kind) {
            case POSITION:
                if (u.position == null || u.position.target == null) return c;
                return new CameraPosition(u.position.target, clampZoom(u.position.zoom), u.position.tilt,
                        normalizeBearing(u.position.bearing));
            case LATLNG:
                return u.latLng == null ? c : new CameraPosition(u.latLng, c.zoom, c.tilt, c.bearing);
            case LATLNG_ZOOM:
                return u.latLng == null ? c : new CameraPosition(u.latLng, clampZoom(u.value), c.tilt, c.bearing);
            case ZOOM_TO:
                return new CameraPosition(c.target, clampZoom(u.value), c.tilt, c.bearing);
            case ZOOM_BY:
                return new CameraPosition(c.target, clampZoom(c.zoom + u.value), c.tilt, c.bearing);
            case BEARING:
                return new CameraPosition(c.target, c.zoom, c.tilt, normalizeBearing(u.value));
            case BOUNDS:
                return fit(u.bounds, u.padding);
            default:
                return c;
        }
    }

    /** The camera that shows the bounds inside the view less padding on each side. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        if (bounds == null || bounds.southwest == null || bounds.northeast == null) return camera;
        double x1 = mercX(bounds.southwest.longitude), x2 = mercX(bounds.northeast.longitude);
        double y1 = mercY(bounds.southwest.latitude), y2 = mercY(bounds.northeast.latitude);
        double minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
        double minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
        LatLng center = new LatLng(latFromY((minY + maxY) / 2), (minX + maxX) / 2 * 360.0 - 180.0);
        double w = Math.max(1, viewWidth() - 2 * padding);
        double h = Math.max(1, viewHeight() - 2 * padding);
        double zoom = maxZoom;
        if (maxX - minX > 0) zoom = Math.min(zoom, log2(w / (TILE_SIZE * (maxX - minX))));
        if (maxY - minY > 0) zoom = Math.min(zoom, log2(h / (TILE_SIZE * (maxY - minY))));
        return new CameraPosition(center, clampZoom((float) zoom), camera.tilt, camera.bearing);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private void setCamera(CameraPosition next) {
        if (next == null || next.target == null || next.equals(camera)) return;
        camera = next;
        refreshView();
        if (cameraEventPending) return;
        cameraEventPending = true;
        // The posted call is coalesced. Several camera changes made before it runs give a single
        // onCameraChange and a single onCameraChangeFinish, both with the latest camera, whereas
        // the SDK calls onCameraChange repeatedly while the camera moves.
        main.post(new Runnable() {
            @Override
            public void run() {
                cameraEventPending = false;
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener == null) return;
                listener.onCameraChange(camera);
                listener.onCameraChangeFinish(camera);
            }
        });
    }

    private void refreshView() {
        if (view == null) return;
        view.invalidate();
        if (infoWindowView != null && infoWindowMarker != null) view.layoutInfoWindow(infoWindowView, infoWindowMarker);
    }

    // ---------------------------------------------------------------------------------------
    // Info window

    private void openInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible() || !marker.isInfoWindowEnable()) return;
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) window = defaultInfoWindow(marker);
        if (window == null) return;
        closeInfoWindow();
        infoWindowMarker = marker;
        infoWindowView = window;
        if (view != null) {
            view.showInfoWindowView(window);
            view.layoutInfoWindow(window, marker);
        }
    }

    private View defaultInfoWindow(Marker marker) {
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        boolean hasTitle = title != null && !title.isEmpty();
        boolean hasSnippet = snippet != null && !snippet.isEmpty();
        if (view == null || (!hasTitle && !hasSnippet)) return null;
        Context context = view.getContext();
        TextView text = new TextView(context);
        text.setText(hasTitle && hasSnippet ? title + "\n" + snippet : hasTitle ? title : snippet);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    private void closeInfoWindow() {
        if (infoWindowView != null && view != null) view.hideInfoWindowView(infoWindowView);
        infoWindowMarker = null;
        infoWindowView = null;
    }

    private final class Owner implements OverlayOwner {
        @Override
        public void onOverlayRemoved(Object overlay) {
            if (overlay == infoWindowMarker) closeInfoWindow();
            markers.remove(overlay);
            polylines.remove(overlay);
            refreshView();
        }

        @Override
        public void onOverlayChanged(Object overlay) {
            refreshView();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            openInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker != null && marker == infoWindowMarker) closeInfoWindow();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker != null && marker == infoWindowMarker;
        }
    }
}
