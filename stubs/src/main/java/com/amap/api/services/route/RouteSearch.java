/*
 * Stand-in for AMap's SDK (com.amap.api.services.route.RouteSearch): drive routes computed from
 * the coordinates alone. The route goes in straight lines from the start through any pass-by
 * points to the end, one DriveStep per leg with 10 points interpolated along it (ends included);
 * distances are great-circle (haversine) metres and durations assume 40 km/h. The one DrivePath
 * is posted to onDriveRouteSearched on the main thread with code 1000 (code 3000 when a start or
 * end is missing). The route mode, avoid areas and avoid road are kept but not used.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubPoiData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the AMap SDK, which sends the search to AMap's web service, this stub works out the route
 * locally and at once on the thread that calls calculateDriveRouteAsyn, so only the callback waits
 * for the main looper. Each step gets an empty road, the action 直行 and a made-up instruction
 * giving the compass direction and the rounded metres, and the path's strategy is set to 直线.
 */
public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidpolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidpolygons = avoidpolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }

        public List<List<LatLonPoint>> getAvoidpolygons() {
            return avoidpolygons;
        }

        public String getAvoidRoad() {
            return avoidRoad;
        }
    }

    private static final int CODE_OK = 1000;
    private static final int CODE_INVALID_PARAMS = 3000;
    private static final int POINTS_PER_STEP = 10;
    private static final double METRES_PER_SECOND = 40000.0 / 3600.0;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnRouteSearchListener listener;

    /**
     * The context is ignored; nothing here reads it.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final DriveRouteResult result = drive(query);
        final int code = result == null ? CODE_INVALID_PARAMS : CODE_OK;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnRouteSearchListener l = listener;
                if (l != null) l.onDriveRouteSearched(result, code);
            }
        });
    }

    private static DriveRouteResult drive(DriveRouteQuery query) {
        if (query == null || query.getFromAndTo() == null || query.getFromAndTo().getFrom() == null
                || query.getFromAndTo().getTo() == null) {
            return null;
        }
        List<LatLonPoint> stops = new ArrayList<LatLonPoint>();
        stops.add(query.getFromAndTo().getFrom());
        if (query.getPassedByPoints() != null) {
            for (LatLonPoint p : query.getPassedByPoints()) {
                if (p != null) stops.add(p);
            }
        }
        stops.add(query.getFromAndTo().getTo());

        List<DriveStep> steps = new ArrayList<DriveStep>();
        double total = 0;
        for (int i = 0; i + 1 < stops.size(); i++) {
            LatLonPoint a = stops.get(i), b = stops.get(i + 1);
            double d = StubPoiData.distance(a, b);
            total += d;
            List<LatLonPoint> line = new ArrayList<LatLonPoint>(POINTS_PER_STEP);
            for (int k = 0; k < POINTS_PER_STEP; k++) {
                double t = k / (double) (POINTS_PER_STEP - 1);
                line.add(new LatLonPoint(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t));
            }
            String orientation = orientation(a, b);
            boolean last = i + 2 == stops.size();
            DriveStep step = new DriveStep();
            step.setPolyline(line);
            step.setDistance((float) d);
            step.setDuration((float) (d / METRES_PER_SECOND));
            step.setOrientation(orientation);
            step.setAction("直行");
            step.setInstruction(String.format(Locale.US, "向%s行驶%d米到达%s", orientation, Math.round(d), last ? "终点" : "途经点"));
            steps.add(step);
        }
        DrivePath path = new DrivePath();
        path.setSteps(steps);
        path.setDistance((float) total);
        path.setDuration(Math.round(total / METRES_PER_SECOND));
        path.setStrategy("直线");
        List<DrivePath> paths = new ArrayList<DrivePath>();
        paths.add(path);
        return new DriveRouteResult(query, paths);
    }

    private static String orientation(LatLonPoint a, LatLonPoint b) {
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
        return DIRECTIONS[(int) Math.round(bearing / 45.0) % 8];
    }
}
