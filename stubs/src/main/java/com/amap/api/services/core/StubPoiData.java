/*
 * Stand-in for AMap's SDK: not an SDK type. The small POI data file that the stand-in search and
 * reverse-geocoding services answer from, and the distance they measure with. The file is the one
 * named by the system property amap.stub.data, or else stubs/data/amap-pois.json found from the
 * working directory or its parent (or data/amap-pois.json when run inside stubs/). Its form is
 * {"pois": [{"id", "name", "type", "typeCode", "address", "tel", "province", "city", "district",
 * "lat", "lng"}, ...]} with GCJ-02 coordinates. When no file is found or it cannot be read there
 * are no POIs; nothing throws.
 */
package com.amap.api.services.core;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubPoiData {
    public static final String DATA_PROPERTY = "amap.stub.data";
    private static final String TAG = "StubPoiData";
    private static final double EARTH_RADIUS = 6371008.8;

    private static String loadedKey;
    private static List<PoiItem> loaded = Collections.emptyList();

    private StubPoiData() {
    }

    /** Fresh copies of every POI in the data file (distance unset), in file order. */
    public static synchronized List<PoiItem> all() {
        File file = findFile();
        String key = file == null ? "" : file.getAbsolutePath() + "@" + file.lastModified();
        if (!key.equals(loadedKey)) {
            loaded = file == null ? Collections.<PoiItem>emptyList() : read(file);
            loadedKey = key;
        }
        List<PoiItem> copies = new ArrayList<PoiItem>(loaded.size());
        for (PoiItem p : loaded) copies.add(copy(p));
        return copies;
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double dp = p2 - p1, dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    static File findFile() {
        String prop = System.getProperty(DATA_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            File f = new File(prop);
            if (f.isFile()) return f;
            Log.w(TAG, DATA_PROPERTY + " names no file: " + f.getAbsolutePath());
            return null;
        }
        File cwd = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
        List<File> tried = new ArrayList<File>();
        tried.add(new File(cwd, "stubs/data/amap-pois.json"));
        if (cwd.getParentFile() != null) tried.add(new File(cwd.getParentFile(), "stubs/data/amap-pois.json"));
        if (cwd.getName().equals("stubs")) tried.add(new File(cwd, "data/amap-pois.json"));
        for (File f : tried) {
            if (f.isFile()) return f;
        }
        Log.w(TAG, "no POI data file; tried " + tried);
        return null;
    }

    private static List<PoiItem> read(File file) {
        List<PoiItem> out = new ArrayList<PoiItem>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            JsonArray pois = root.isJsonArray() ? root.getAsJsonArray()
                    : root.isJsonObject() && root.getAsJsonObject().has("pois") ? root.getAsJsonObject().getAsJsonArray("pois")
                    : new JsonArray();
            for (JsonElement e : pois) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                if (!o.has("lat") || !o.has("lng")) continue;
                PoiItem p = new PoiItem(str(o, "id"),
                        new LatLonPoint(o.get("lat").getAsDouble(), o.get("lng").getAsDouble()),
                        str(o, "name"), str(o, "address"));
                p.setTel(str(o, "tel"));
                p.setTypeDes(str(o, "type"));
                p.setTypeCode(str(o, "typeCode"));
                p.setProvinceName(str(o, "province"));
                p.setCityName(str(o, "city"));
                p.setAdName(str(o, "district"));
                out.add(p);
            }
        } catch (Exception e) {
            Log.w(TAG, "could not read " + file + ": " + e);
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(out);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static PoiItem copy(PoiItem p) {
        PoiItem c = new PoiItem(p.getPoiId(), p.getLatLonPoint().copy(), p.getTitle(), p.getSnippet());
        c.setTel(p.getTel());
        c.setTypeDes(p.getTypeDes());
        c.setTypeCode(p.getTypeCode());
        c.setProvinceName(p.getProvinceName());
        c.setCityName(p.getCityName());
        c.setAdName(p.getAdName());
        return c;
    }
}
