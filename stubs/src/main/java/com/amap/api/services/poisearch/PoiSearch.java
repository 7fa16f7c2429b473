/*
 * Stand-in for AMap's SDK (com.amap.api.services.poisearch.PoiSearch): searches the small POI
 * data file (see com.amap.api.services.core.StubPoiData). A POI matches when the keyword is empty
 * or in its name, type or address, and the category is empty or matches its type code (AMap's
 * six-digit codes match by prefix, "010000" taking all of "01....") or its type text; several
 * keywords or categories may be joined by '|'. With a bound only POIs within its radius count,
 * sorted by distance from its centre with the distance set on each; without one, those in the
 * query's city (all if none). The page asked for (pageNum 0 or 1 is the first) goes to the
 * listener on the main thread with code 1000, an empty result when nothing matches; as an answer
 * over the network would, it reaches a listener that is set after the search was started.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPoiData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;

        public Query(String query, String category) {
            this(query, category, null);
        }

        public Query(String query, String category, String city) {
            this.query = query == null ? "" : query;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize <= 0 ? 20 : pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        public static final String BOUND_SHAPE = "Bound";

        private final LatLonPoint center;
        private final int range;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this(center, radiusInMeters, true);
        }

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.range = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }

        public String getShape() {
            return BOUND_SHAPE;
        }
    }

    private static final int CODE_OK = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private volatile OnPoiSearchListener listener;
    /** The answer that has come and found no listener yet; touched on the main thread only. */
    private PoiResult unanswered;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
        main.post(this::answer);
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    /** Answers on the main thread, to the listener set before or after this call. */
    public void searchPOIAsyn() {
        final PoiResult result = search(query, bound);
        main.post(() -> {
            unanswered = result;
            answer();
        });
    }

    private void answer() {
        OnPoiSearchListener l = listener;
        if (l == null || unanswered == null) return;
        PoiResult result = unanswered;
        unanswered = null;
        l.onPoiSearched(result, CODE_OK);
    }

    private static PoiResult search(Query query, final SearchBound bound) {
        Query q = query == null ? new Query("", "") : query;
        List<PoiItem> matches = new ArrayList<PoiItem>();
        for (PoiItem p : StubPoiData.all()) {
            if (!matchesKeyword(p, q.getQueryString()) || !matchesCategory(p, q.getCategory())) continue;
            if (bound != null && bound.getCenter() != null) {
                double d = StubPoiData.distance(bound.getCenter(), p.getLatLonPoint());
                if (d > bound.getRange()) continue;
                p.setDistance((int) Math.round(d));
            } else if (!matchesCity(p, q.getCity())) {
                continue;
            }
            matches.add(p);
        }
        if (bound != null && bound.getCenter() != null && bound.isDistanceSort()) {
            Collections.sort(matches, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int size = q.getPageSize();
        int page = Math.max(1, q.getPageNum());
        int from = Math.min(matches.size(), (page - 1) * size);
        int to = Math.min(matches.size(), from + size);
        int pageCount = (matches.size() + size - 1) / size;
        return new PoiResult(q, bound, new ArrayList<PoiItem>(matches.subList(from, to)), pageCount);
    }

    private static boolean matchesKeyword(PoiItem p, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        for (String k : keyword.split("\\|")) {
            k = k.trim();
            if (k.isEmpty()) continue;
            if (p.getTitle().contains(k) || p.getTypeDes().contains(k) || p.getSnippet().contains(k)) return true;
        }
        return false;
    }

    private static boolean matchesCategory(PoiItem p, String category) {
        if (category == null || category.trim().isEmpty()) return true;
        for (String c : category.split("\\|")) {
            c = c.trim();
            if (c.isEmpty()) continue;
            if (c.matches("\\d{6}")) {
                String prefix = c;
                while (prefix.length() > 2 && prefix.endsWith("00")) prefix = prefix.substring(0, prefix.length() - 2);
                if (p.getTypeCode().startsWith(prefix)) return true;
            } else if (p.getTypeDes().contains(c) || p.getTitle().contains(c)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesCity(PoiItem p, String city) {
        if (city == null || city.trim().isEmpty()) return true;
        String c = city.trim();
        String bare = c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
        return p.getCityName().contains(bare) || p.getProvinceName().contains(bare) || p.getAdName().contains(bare);
    }
}
