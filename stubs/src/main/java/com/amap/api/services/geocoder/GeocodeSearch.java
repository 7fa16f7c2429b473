/*
 * Stand-in for AMap's SDK (com.amap.api.services.geocoder.GeocodeSearch): reverse geocoding from
 * the point itself and the small POI data file (see com.amap.api.services.core.StubPoiData). When
 * a POI lies within 2 km the address is that POI's province, city, district and address with
 * "(name附近)"; otherwise it is made from the coordinates ("纬度 xx.xxxxxx, 经度 yyy.yyyyyy 附近").
 * A GPS (WGS-84) point is first moved to GCJ-02. The answer is posted to the listener on the main
 * thread with code 1000.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPoiData;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final int CODE_OK = 1000;
    private static final double NEAR_POI_METRES = 2000.0;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(query, addressOf(query));
        main.post(new Runnable() {
            @Override
            public void run() {
                OnGeocodeSearchListener l = listener;
                if (l != null) l.onRegeocodeSearched(result, CODE_OK);
            }
        });
    }

    private RegeocodeAddress addressOf(RegeocodeQuery query) {
        RegeocodeAddress address = new RegeocodeAddress();
        if (query == null || query.getPoint() == null) return address;
        LatLonPoint point = query.getPoint();
        if (GPS.equalsIgnoreCase(query.getLatLonType())) {
            LatLng gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(point.getLatitude(), point.getLongitude())).convert();
            point = new LatLonPoint(gcj.latitude, gcj.longitude);
        }
        PoiItem nearest = null;
        double best = Double.MAX_VALUE;
        for (PoiItem p : StubPoiData.all()) {
            double d = StubPoiData.distance(point, p.getLatLonPoint());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        if (nearest != null && best <= NEAR_POI_METRES) {
            address.setProvince(nearest.getProvinceName());
            address.setCity(nearest.getCityName());
            address.setDistrict(nearest.getAdName());
            String city = nearest.getCityName().equals(nearest.getProvinceName()) ? "" : nearest.getCityName();
            address.setFormatAddress(nearest.getProvinceName() + city + nearest.getAdName() + nearest.getSnippet()
                    + "(" + nearest.getTitle() + "附近)");
        } else {
            address.setFormatAddress(String.format(Locale.US, "纬度 %.6f, 经度 %.6f 附近",
                    point.getLatitude(), point.getLongitude()));
        }
        return address;
    }
}
