/*
 * Stand-in for AMap's SDK (com.amap.api.location.AMapLocationClient): reports the device position
 * that the platform's LocationManager gives. startLocation reads the last known fix of the GPS
 * provider, then of the network provider, converts it from WGS-84 to AMap's GCJ-02 (as AMap does;
 * unchanged outside China) and passes it to the listener on the main thread with error code 0.
 * Without a location permission the listener gets error 12, and without any fix error 13. Unless
 * the option asks for one fix, this repeats every interval until stopLocation; startLocation while
 * started changes nothing.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile AMapLocationListener listener;
    private volatile boolean started;
    private volatile AMapLocation lastLocation;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            boolean once = option.isOnceLocation();
            if (once) started = false;
            AMapLocation location = readDevice();
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) lastLocation = location;
            AMapLocationListener l = listener;
            if (l != null) l.onLocationChanged(location);
            if (started && !option.isOnceLocation()) {
                main.removeCallbacks(this);
                main.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option.clone();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    /** Starts reporting; the first report is posted to the main thread at once. */
    public void startLocation() {
        if (started) return;
        started = true;
        main.removeCallbacks(tick);
        main.post(tick);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation readDevice() {
        if (context == null) return failure(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，没有可用的上下文");
        if (!hasLocationPermission()) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        LocationManager manager;
        try {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (RuntimeException e) {
            manager = null;
        }
        if (manager == null) return failure(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，无定位服务");
        Location fix;
        try {
            // Only the cached last-known fixes are read and no update is requested, so a device
            // with no recent fix gets error 13, whereas the SDK actively locates through GPS,
            // Wi-Fi and cell data.
            fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (fix == null) fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        if (fix == null) return failure(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，暂无可用的定位结果");
        AMapLocation result = new AMapLocation(fix);
        LatLng gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(fix.getLatitude(), fix.getLongitude(), false)).convert();
        result.setLatitude(gcj.latitude);
        result.setLongitude(gcj.longitude);
        boolean inChina = CoordinateConverter.isAMapDataAvailable(fix.getLatitude(), fix.getLongitude());
        result.setCoordType(inChina ? AMapLocation.COORD_TYPE_GCJ02 : AMapLocation.COORD_TYPE_WGS84);
        result.setLocationType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        result.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        result.setErrorInfo("success");
        return result;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            throw e;
        } catch (RuntimeException e) {
            // e.g. a provider this device does not have
            return null;
        }
    }

    private boolean hasLocationPermission() {
        try {
            int pid = Process.myPid(), uid = Process.myUid();
            return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                    || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return true; // let LocationManager decide
        }
    }

    private static AMapLocation failure(int code, String info) {
        Log.w(TAG, "location failed: " + code + " " + info);
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
