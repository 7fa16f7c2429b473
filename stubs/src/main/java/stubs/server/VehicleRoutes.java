/*
 * Stand-in for the app's REST back end: the vehicle area (bizvehicle/net/VehicleService.kt) —
 * home and statistics figures, the vehicle and pursue lists, a vehicle's detail with its devices,
 * a device's latest position, editing a vehicle, ignoring a device's alarms and the history track;
 * plus the vehicle photos the lists and the detail load.
 *
 * It also holds the fleet model the other areas share (Fleet: vehicles, devices, alarms, alarm
 * types, fences and alarm switches from the data file, with the run's changes), kept in the
 * State's extras so reset() drops it, and small helpers (auth, paging, times) the areas use.
 */
package stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class VehicleRoutes implements ApiServer.Routes {

    static final String API = "/api/risk-api/v1/";
    static final String MSG_NO_VEHICLE = "车辆不存在";
    static final String MSG_NO_DEVICE = "设备不存在";
    static final String MSG_NO_ALARM = "报警不存在";
    static final String MSG_BAD_TIME = "时间格式错误";
    static final String MSG_PLATE_LOCKED = "车牌号不可修改";
    static final String MSG_PLATE_TAKEN = "车牌号已存在";
    static final String MSG_BAD_PLATE = "车牌号格式不正确";
    static final String MSG_BAD_PHONE = "手机号格式错误";
    static final String MSG_IGNORED = "忽略成功";

    private static final String PHOTO_PATH = "/photo/";
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    /** Province + letter + 5 (ordinary) or 6 (new energy) letters/digits. */
    private static final Pattern PLATE = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$");
    /** At most this many track points are answered; longer ranges are sampled more sparsely. */
    private static final int MAX_TRACK_POINTS = 1500;
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    @Override
    public void register(ApiServer server) {
        server.on("GET", API + "app_vehicle_statistics", this::statistics);
        server.on("GET", API + "app_vehicle_list", this::vehicleList);
        server.on("GET", API + "app_pursue_list", this::pursueList);
        server.on("GET", API + "app_vehicle_detail", this::vehicleDetail);
        server.on("GET", API + "terminal/*", this::terminalLocation);
        server.on("PUT", API + "app_update_vehicle_info", this::updateVehicle);
        server.on("PUT", API + "alarm_message/status/*", this::ignoreAlarm);
        server.on("GET", API + "vehicle_trajectory", this::trajectory);
        server.on("GET", PHOTO_PATH + "*", this::photo);
    }

    // =========================================================================================
    // Handlers

    /**
     * GET app_vehicle_statistics[?date=N] → HomeStatistic. Vehicle figures are the current ones;
     * alarm figures count the alarms of the last N calendar days (today and N-1 days before, as
     * the alarm list's "look detail" filter does), or all alarms when date is absent.
     */
    private void statistics(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        Integer days = intOrNull(call.query("date"));
        JsonObject answer;
        synchronized (call.state()) {
            Fleet f = fleet(call.state());
            List<Vehicle> vs = f.visibleVehicles(user.id);
            long count = vs.size(), focus = 0, online = 0, onlinePos = 0, onlineNoPos = 0, pub = 0, pri = 0;
            for (Vehicle v : vs) {
                if (v.focus) focus++;
                if (v.online()) {
                    online++;
                    if (v.hasPosition()) onlinePos++;
                    else onlineNoPos++;
                }
                String gt = v.groupType();
                if ("public".equals(gt)) pub++;
                else if ("private".equals(gt)) pri++;
            }
            long offline = count - online;
            long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
            if (days != null && days > 0) {
                from = daysBackStart(days - 1);
                to = endOfToday();
            }
            List<Alarm> window = new ArrayList<Alarm>();
            for (Alarm a : f.alarmsFor(user.id)) {
                if (a.time >= from && a.time <= to) window.add(a);
            }
            long notHandled = 0, notHandledSerious = 0, notHandledCommon = 0;
            int[] hours = new int[24];
            Map<String, Integer> perType = new LinkedHashMap<String, Integer>();
            for (JsonObject t : f.types) perType.put(str(t, "key"), 0);
            Calendar c = Calendar.getInstance();
            for (Alarm a : window) {
                if (!a.handled) {
                    notHandled++;
                    if (a.degree == 0) notHandledSerious++;
                    else notHandledCommon++;
                }
                c.setTimeInMillis(a.time);
                hours[c.get(Calendar.HOUR_OF_DAY)]++;
                Integer n = perType.get(a.type);
                perType.put(a.type, n == null ? 1 : n + 1);
            }
            JsonArray hourStats = new JsonArray();
            for (int h = 0; h < 24; h++) hourStats.add(ApiServer.obj("hours", h, "counts", hours[h]));
            JsonArray typeStats = new JsonArray();
            for (Map.Entry<String, Integer> e : perType.entrySet()) {
                typeStats.add(ApiServer.obj("alarm", f.typeKV(e.getKey()), "counts", e.getValue()));
            }
            float ratio = count == 0 ? 0f : Math.round(online * 1000f / count) / 10f;
            answer = new JsonObject();
            answer.addProperty("count", count);
            answer.addProperty("alarm_count", window.size());
            answer.addProperty("not_handled_count", notHandled);
            answer.addProperty("focus_count", focus);
            answer.addProperty("offline_count", offline);
            answer.addProperty("online_count", online);
            answer.addProperty("pursue_count", pub + pri);
            answer.addProperty("pursue_pri_count", pri);
            answer.addProperty("pursue_pub_count", pub);
            answer.addProperty("online_nposition_count", onlineNoPos);
            answer.addProperty("online_position_count", onlinePos);
            answer.addProperty("ratio_online", ratio);
            answer.addProperty("count_str", String.valueOf(count));
            answer.addProperty("offline_count_str", String.valueOf(offline));
            answer.addProperty("online_count_str", String.valueOf(online));
            answer.addProperty("online_nposition_count_str", String.valueOf(onlineNoPos));
            answer.addProperty("online_position_count_str", String.valueOf(onlinePos));
            answer.add("alarm_statistics", hourStats);
            answer.add("alarm_types", typeStats);
            answer.addProperty("not_handled_serious_count", String.valueOf(notHandledSerious));
            answer.addProperty("not_handled_count_str", String.valueOf(notHandled));
            answer.addProperty("not_handled_common_count", String.valueOf(notHandledCommon));
            answer.addProperty("date", days);
        }
        call.ok(answer);
    }

    /**
     * GET app_vehicle_list?vehicle_list_type=all|online|offline[&online_positioned=0|1]
     * [&search_key=][&page_no=1][&page_size=10] → BaseListResponse<VehicleList>. online_positioned
     * 0 keeps vehicles with a position, 1 those without; the key matches plate or VIN.
     */
    private void vehicleList(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        String type = call.query("vehicle_list_type");
        String positioned = call.query("online_positioned");
        call.ok(listPage(call, user, v -> (!"online".equals(type) || v.online())
                && (!"offline".equals(type) || !v.online())
                && (!"0".equals(positioned) || v.hasPosition())
                && (!"1".equals(positioned) || !v.hasPosition())));
    }

    /** One page of the user's vehicles that [keep] takes and whose plate or VIN matches search_key. */
    private JsonObject listPage(ApiServer.Call call, ApiServer.State.User user, Predicate<Vehicle> keep) {
        String key = call.query("search_key");
        synchronized (call.state()) {
            Fleet f = fleet(call.state());
            List<JsonElement> items = new ArrayList<JsonElement>();
            for (Vehicle v : f.visibleVehicles(user.id)) {
                if (keep.test(v) && v.matches(key)) items.add(listItem(call, f, v, user.id));
            }
            return page(items, call.query("page_no"), call.query("page_size"));
        }
    }

    /**
     * GET app_pursue_list?vehicle_group_type=|1|2[&search_key=][&page_no][&page_size] → the
     * vehicles in a group (1 or public: public groups, 2 or private: private ones, else both).
     */
    private void pursueList(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        String gt = call.query("vehicle_group_type");
        String want = null;
        if (gt != null) {
            String g = gt.trim().toLowerCase(Locale.ROOT);
            if (g.equals("1") || g.equals("public") || g.equals("group_public")) want = "public";
            else if (g.equals("2") || g.equals("private") || g.equals("group_private")) want = "private";
        }
        String group = want;
        call.ok(listPage(call, user, v -> v.groupType() != null && (group == null || group.equals(v.groupType()))));
    }

    /** GET app_vehicle_detail?vehicle_id= → VehicleDetail with its equipments. */
    private void vehicleDetail(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        Integer id = intOrNull(call.query("vehicle_id"));
        JsonObject answer = null;
        synchronized (call.state()) {
            Fleet f = fleet(call.state());
            Vehicle v = id == null ? null : f.vehicle(id, user.id);
            if (v != null) {
                answer = new JsonObject();
                answer.addProperty("vehicle_id", v.id);
                int today = 0;
                long sod = daysBackStart(0);
                for (Alarm a : f.alarms) if (a.vehicle == v && a.time >= sod) today++;
                answer.addProperty("alarm_count", today);
                answer.addProperty("vehicle_owner", v.owner);
                answer.addProperty("vehicle_owner_phone", v.ownerPhone);
                answer.addProperty("plate_number", v.plate);
                answer.addProperty("remark", v.remark);
                answer.addProperty("driver_name", v.driver);
                answer.addProperty("driver_phone", v.driverPhone);
                answer.addProperty("vin", v.vin);
                answer.addProperty("photo", v.photo ? photoUrl(call, v) : null);
                answer.addProperty("park_satus", v.parkStatus());
                answer.addProperty("vehicle_model", v.model);
                answer.addProperty("group_info", v.groupInfo);
                answer.add("vehicle_group", v.groupJson());
                answer.addProperty("online_type", v.online() ? "online" : "offline");
                JsonArray eq = new JsonArray();
                for (Device d : v.devices) eq.add(equipment(f, d));
                answer.add("equipments", eq);
            }
        }
        if (answer == null) call.fail(MSG_NO_VEHICLE);
        else call.ok(answer);
    }

    /**
     * GET terminal/{name}/location → the device's latest Position (latitude, longitude, null when
     * it never had one) with position_time, speed, direction, on_line and its newest unhandled
     * alarm (alarm_msg, alarm_id) if any. The name may also be the device id or IMEI.
     */
    private void terminalLocation(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        String rest = call.path().substring((API + "terminal/").length());
        if (!rest.endsWith("/location")) {
            call.send(404, 404, "Not Found", null);
            return;
        }
        String name = rest.substring(0, rest.length() - "/location".length());
        JsonObject answer = null;
        synchronized (call.state()) {
            Fleet f = fleet(call.state());
            Device d = f.device(name);
            if (d != null && d.vehicle.visibleTo(user.id)) {
                answer = new JsonObject();
                answer.addProperty("latitude", d.lat);
                answer.addProperty("longitude", d.lng);
                answer.addProperty("position_time", d.positionTime);
                answer.addProperty("speed", d.speed);
                answer.addProperty("direction", d.direction);
                answer.addProperty("on_line", d.online);
                answer.addProperty("name", d.name);
                answer.addProperty("vehicle_id", d.vehicle.id);
                Alarm a = f.newestUnhandled(d);
                answer.addProperty("alarm_msg", a == null ? null : f.typeName(a.type));
                answer.addProperty("alarm_id", a == null ? null : a.id);
            }
        }
        if (answer == null) call.fail(MSG_NO_DEVICE);
        else call.ok(answer);
    }

    /**
     * PUT app_update_vehicle_info {vehicle_id, plate_number?, driver_name, driver_phone?, remark,
     * group_function_type "6"|""} → keeps the edit for the run. A plate can only be given to a
     * vehicle that has none; an absent driver_phone keeps the old one.
     */
    private void updateVehicle(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        Integer id = intOrNull(call.param("vehicle_id"));
        String plate = call.param("plate_number");
        String driverName = call.param("driver_name");
        String driverPhone = call.param("driver_phone");
        String remark = call.param("remark");
        String groupType = call.param("group_function_type");
        String error = null;
        synchronized (call.state()) {
            Fleet f = fleet(call.state());
            Vehicle v = id == null ? null : f.vehicle(id, user.id);
            if (v == null) {
                error = MSG_NO_VEHICLE;
            } else {
                String newPlate = null;
                if (plate != null && !plate.trim().isEmpty()) {
                    String p = plate.trim().toUpperCase(Locale.ROOT);
                    if (!isBlank(v.plate)) {
                        if (!p.equals(v.plate)) error = MSG_PLATE_LOCKED;
                    } else if (!PLATE.matcher(p).matches()) {
                        error = MSG_BAD_PLATE;
                    } else {
                        for (Vehicle o : f.vehicles) if (o != v && p.equals(o.plate)) error = MSG_PLATE_TAKEN;
                        newPlate = p;
                    }
                }
                if (error == null && driverPhone != null && !driverPhone.trim().isEmpty()
                        && !PHONE.matcher(driverPhone.trim()).matches()) {
                    error = MSG_BAD_PHONE;
                }
                if (error == null) {
                    if (newPlate != null) v.plate = newPlate;
                    if (driverName != null) v.driver = driverName.trim().isEmpty() ? null : driverName.trim();
                    if (driverPhone != null && !driverPhone.trim().isEmpty()) v.driverPhone = driverPhone.trim();
                    if (remark != null) v.remark = remark.isEmpty() ? null : remark;
                    if (groupType != null) v.groupInfo = "6".equals(groupType.trim());
                    ApiServer.log("vehicle " + v.id + " edited by " + user.username);
                }
            }
        }
        if (error != null) call.fail(error);
        else call.ok("修改成功", new JsonObject());
    }

    /**
     * PUT alarm_message/status/{id} → marks handled ("已忽略") every unhandled alarm of the device
     * with that id (what the device page sends), or the one alarm with that id.
     */
    private void ignoreAlarm(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        String id = call.path().substring((API + "alarm_message/status/").length());
        String error = null;
        int n = 0;
        synchronized (call.state()) {
            Fleet f = fleet(call.state());
            Device d = f.deviceById(id);
            List<Alarm> targets = new ArrayList<Alarm>();
            if (d != null && d.vehicle.visibleTo(user.id)) {
                for (Alarm a : f.alarms) if (a.device == d && !a.handled) targets.add(a);
            } else {
                Integer aid = intOrNull(id);
                Alarm a = aid == null ? null : f.alarm(aid);
                if (a == null || !a.vehicle.visibleTo(user.id)) error = d != null ? MSG_NO_DEVICE : MSG_NO_ALARM;
                else if (!a.handled) targets.add(a);
            }
            for (Alarm a : targets) a.handle("已忽略", user.name);
            n = targets.size();
        }
        if (error != null) {
            call.fail(error);
            return;
        }
        ApiServer.log("ignored " + n + " alarm(s) for " + id);
        call.ok(MSG_IGNORED, new JsonObject());
    }

    /**
     * GET vehicle_trajectory?vehicle_id=&start_date=&end_date= (yyyy-M-d H:m[:s], as the track
     * screen sends them) → HistoryTrack {location: points with time, latitude, longitude, speed,
     * direction; stop_location: where it stopped, longest first; alarm_record: its alarms in the
     * range}. The range must be positive and at most 30 days.
     */
    private void trajectory(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = auth(call);
        if (user == null) return;
        Integer id = intOrNull(call.query("vehicle_id"));
        Long start = parseTime(call.query("start_date"), false);
        Long end = parseTime(call.query("end_date"), true);
        if (start == null || end == null) {
            call.fail(MSG_BAD_TIME);
            return;
        }
        if (end <= start) {
            call.fail("结束时间应大于开始时间");
            return;
        }
        if (end - start > 30 * DAY) {
            call.fail("最长查询时间为30天");
            return;
        }
        JsonObject answer = null;
        synchronized (call.state()) {
            Fleet f = fleet(call.state());
            Vehicle v = id == null ? null : f.vehicle(id, user.id);
            if (v != null) {
                JsonArray points = new JsonArray();
                List<double[]> stops = new ArrayList<double[]>(); // lat, lng, minutes
                if (v.track != null) v.track.points(start, Math.min(end, System.currentTimeMillis()), points, stops);
                Collections.sort(stops, (a, b) -> Double.compare(b[2], a[2]));
                JsonArray stopJson = new JsonArray();
                for (double[] s : stops) stopJson.add(ApiServer.obj("latitude", s[0], "longitude", s[1], "stop_minutes", (long) s[2]));
                JsonArray alarms = new JsonArray();
                List<Alarm> in = new ArrayList<Alarm>();
                for (Alarm a : f.alarms) if (a.vehicle == v && a.time >= start && a.time <= end) in.add(a);
                Collections.sort(in, (a, b) -> Long.compare(a.time, b.time));
                for (Alarm a : in) alarms.add(f.alarmPosition(a));
                answer = ApiServer.obj("location", points, "stop_location", stopJson, "alarm_record", alarms);
            }
        }
        if (answer == null) call.fail(MSG_NO_VEHICLE);
        else call.ok(answer);
    }

    /** GET /photo/<vehicle id>.png → a small generated picture of the vehicle (no ticket needed). */
    private void photo(ApiServer.Call call) throws IOException {
        String name = call.path().substring(PHOTO_PATH.length());
        if (name.endsWith(".png")) name = name.substring(0, name.length() - 4);
        Integer id = intOrNull(name);
        Vehicle v = null;
        synchronized (call.state()) {
            if (id != null) {
                for (Vehicle x : fleet(call.state()).vehicles) if (x.id == id && x.photo) v = x;
            }
        }
        if (v == null) {
            call.send(404, 404, "Not Found", null);
            return;
        }
        call.sendRaw(200, "image/png", drawVehicle(v.id, isBlank(v.plate) ? v.vin : v.plate));
    }

    // =========================================================================================
    // Answers

    private static JsonObject listItem(ApiServer.Call call, Fleet f, Vehicle v, int userId) {
        Device p = v.primary();
        JsonObject o = new JsonObject();
        o.addProperty("vehicle_id", v.id);
        o.addProperty("plate_number", v.plate);
        o.addProperty("vin", v.vin);
        o.addProperty("photo", v.photo ? photoUrl(call, v) : null);
        o.addProperty("vehicle_owner", v.owner);
        o.addProperty("vehicle_owner_phone", v.ownerPhone);
        o.addProperty("driver_name", v.driver);
        o.addProperty("driver_phone", v.driverPhone);
        o.addProperty("remark", v.remark);
        o.addProperty("position_time", p == null ? null : p.positionTime);
        o.addProperty("report_time", v.reportTime());
        o.addProperty("parking", p == null ? null : p.parking);
        o.addProperty("is_share", ShareRoutes.isSharing(call.state(), v.id, userId));
        o.addProperty("online_type", v.online() ? "online" : "offline");
        o.addProperty("vehicle_model", v.model);
        o.addProperty("stop_time", p != null && Boolean.TRUE.equals(p.parking) && p.startParking != null
                ? duration(System.currentTimeMillis() - p.startParking) : null);
        o.add("vehicle_group", v.groupJson());
        o.addProperty("focus", v.focus);
        return o;
    }

    private static JsonObject equipment(Fleet f, Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("imei", d.imei);
        o.addProperty("model", d.model);
        o.addProperty("wireless", d.wireless);
        o.addProperty("on_line", d.online);
        Alarm a = f.newestUnhandled(d);
        o.addProperty("alarm_msg", a == null ? null : f.typeName(a.type));
        o.addProperty("alarm_id", a == null ? null : a.id);
        o.addProperty("position_time", d.positionTime);
        o.addProperty("start_parking_time", Boolean.TRUE.equals(d.parking) ? d.startParking : null);
        o.addProperty("report_time", d.reportTime);
        o.addProperty("parking", d.parking);
        o.addProperty("speed", d.speed);
        o.addProperty("direction", d.direction);
        o.add("position", d.hasPosition() ? ApiServer.obj("latitude", d.lat, "longitude", d.lng) : JsonNull.INSTANCE);
        return o;
    }

    static String photoUrl(ApiServer.Call call, Vehicle v) {
        return base(call) + PHOTO_PATH.substring(1) + v.id + ".png";
    }

    // =========================================================================================
    // Shared helpers (used by the other areas too)

    /** The ticket's user; answers HTTP 401 and returns null when there is none. */
    static ApiServer.State.User auth(ApiServer.Call call) throws IOException {
        ApiServer.State.User u = call.user();
        if (u == null) call.unauthorized();
        return u;
    }

    /** The fleet of this run (built on first use after a start or reset). Lock the State around use. */
    static Fleet fleet(ApiServer.State state) {
        return state.extra("fleet", () -> new Fleet(state));
    }

    /** One page of items: {total (a string), pages (true when a later page exists), content}. */
    static JsonObject page(List<? extends JsonElement> items, String pageNo, String pageSize) {
        int no = Math.max(1, intParam(pageNo, 1));
        int size = intParam(pageSize, 10);
        if (size < 1) size = 10;
        size = Math.min(size, 100);
        int from = Math.min(items.size(), (no - 1) * size);
        int to = Math.min(items.size(), from + size);
        JsonArray content = new JsonArray();
        for (JsonElement e : items.subList(from, to)) content.add(e);
        return ApiServer.obj("total", String.valueOf(items.size()), "pages", to < items.size(), "content", content,
                "page_no", no, "page_size", size);
    }

    static int intParam(String s, int def) {
        Integer i = intOrNull(s);
        return i == null ? def : i;
    }

    static Integer intOrNull(String s) {
        if (s == null) return null;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Double doubleOrNull(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static Boolean boolOrNull(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString().trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject kv(String key, String value) {
        return ApiServer.obj("key", key, "value", value);
    }

    /** The base URL as the client addressed it (its Host header), else the server's own. */
    static String base(ApiServer.Call call) {
        String host = call.exchange().getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? call.server().baseUrl() : "http://" + host + "/";
    }

    /** The start of the calendar day n days before today (0 = today), in the default time zone. */
    static long daysBackStart(int n) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c.getTimeInMillis();
    }

    static long endOfToday() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(daysBackStart(0));
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    static String format(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(t));
    }

    private static final Pattern TIME = Pattern.compile(
            "^\\s*(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?\\s*$");

    /**
     * Parses "yyyy-M-d[ H:m[:s]]" (padded or not). A bare date is the start of that day, or its
     * last millisecond when endOfDay; null when it does not parse.
     */
    static Long parseTime(String s, boolean endOfDay) {
        if (s == null) return null;
        Matcher m = TIME.matcher(s);
        if (!m.matches()) return null;
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.clear();
        try {
            c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
            if (m.group(4) != null) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
                if (m.group(6) != null) c.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
                return c.getTimeInMillis();
            }
            long t = c.getTimeInMillis();
            if (!endOfDay) return t;
            c.add(Calendar.DAY_OF_MONTH, 1);
            return c.getTimeInMillis() - 1;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "2小时15分", "40分", "3天2小时". */
    static String duration(long millis) {
        long m = Math.max(0, millis / MINUTE);
        long d = m / (24 * 60), h = (m / 60) % 24, min = m % 60;
        if (d > 0) return d + "天" + h + "小时";
        if (h > 0) return h + "小时" + min + "分";
        return min + "分";
    }

    static byte[] drawVehicle(int id, String label) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int w = 160, h = 100;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(232, 240, 250));
            g.fillRect(0, 0, w, h);
            Color body = Color.getHSBColor((id * 0.137f) % 1f, 0.55f, 0.85f);
            g.setColor(body);
            g.fillRoundRect(15, 40, 130, 32, 12, 12);
            g.fillRoundRect(45, 22, 70, 26, 14, 14);
            g.setColor(new Color(200, 225, 245));
            g.fillRect(55, 27, 22, 16);
            g.fillRect(83, 27, 22, 16);
            g.setColor(new Color(40, 40, 40));
            g.fillOval(32, 62, 22, 22);
            g.fillOval(106, 62, 22, 22);
            g.setStroke(new BasicStroke(1f));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
            g.setColor(new Color(30, 60, 110));
            g.drawString(label == null ? "" : label.replaceAll("[^\\x20-\\x7e]", ""), 8, 97);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // =========================================================================================
    // The fleet model shared by the areas

    /** Vehicles, devices, alarms, types, fences and switches of one run. Lock the State around use. */
    static final class Fleet {
        final long builtAt = System.currentTimeMillis();
        final List<JsonObject> groups = new ArrayList<JsonObject>();
        final List<JsonObject> types = new ArrayList<JsonObject>();
        final List<Vehicle> vehicles = new ArrayList<Vehicle>();
        /** Newest first. */
        final List<Alarm> alarms = new ArrayList<Alarm>();
        /** Fences in the order made; each has a vehicle_id. */
        final List<JsonObject> fences = new ArrayList<JsonObject>();
        int nextFenceId = 1;

        Fleet(ApiServer.State state) {
            for (JsonElement e : state.dataArray("vehicle_groups")) groups.add(e.getAsJsonObject());
            for (JsonElement e : state.dataArray("alarm_types")) types.add(e.getAsJsonObject());
            for (JsonElement e : state.dataArray("vehicles")) vehicles.add(new Vehicle(this, e.getAsJsonObject()));
            for (JsonElement e : state.dataArray("alarms")) {
                Alarm a = new Alarm(this, e.getAsJsonObject());
                if (a.vehicle != null) alarms.add(a);
            }
            Collections.sort(alarms, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id);
            for (JsonElement e : state.dataArray("fences")) {
                JsonObject fence = e.getAsJsonObject();
                fences.add(fence);
                nextFenceId = Math.max(nextFenceId, fence.get("id").getAsInt() + 1);
            }
        }

        List<Vehicle> visibleVehicles(int userId) {
            List<Vehicle> out = new ArrayList<Vehicle>();
            for (Vehicle v : vehicles) if (v.visibleTo(userId)) out.add(v);
            return out;
        }

        /** The vehicle if the user may see it, else null. */
        Vehicle vehicle(int id, int userId) {
            for (Vehicle v : vehicles) if (v.id == id && v.visibleTo(userId)) return v;
            return null;
        }

        /** The alarms of the user's vehicles, newest first. */
        List<Alarm> alarmsFor(int userId) {
            List<Alarm> out = new ArrayList<Alarm>();
            for (Alarm a : alarms) if (a.vehicle.visibleTo(userId)) out.add(a);
            return out;
        }

        Alarm alarm(int id) {
            for (Alarm a : alarms) if (a.id == id) return a;
            return null;
        }

        Device deviceById(String id) {
            for (Vehicle v : vehicles) for (Device d : v.devices) if (d.id.equals(id)) return d;
            return null;
        }

        /** A device by name, id or IMEI. */
        Device device(String key) {
            if (key == null) return null;
            for (Vehicle v : vehicles) for (Device d : v.devices) if (key.equals(d.name)) return d;
            for (Vehicle v : vehicles) for (Device d : v.devices) if (key.equals(d.id) || key.equals(d.imei)) return d;
            return null;
        }

        Alarm newestUnhandled(Device d) {
            for (Alarm a : alarms) if (a.device == d && !a.handled) return a;
            return null;
        }

        JsonObject type(String key) {
            for (JsonObject t : types) if (key != null && key.equals(str(t, "key"))) return t;
            return null;
        }

        String typeName(String key) {
            JsonObject t = type(key);
            return t == null ? key : str(t, "value");
        }

        JsonObject typeKV(String key) {
            return kv(key, typeName(key));
        }

        JsonObject group(Integer id) {
            if (id == null) return null;
            for (JsonObject g : groups) if (g.get("id").getAsInt() == id) return g;
            return null;
        }

        List<JsonObject> fencesOf(Vehicle v) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject fence : fences) if (fence.get("vehicle_id").getAsInt() == v.id) out.add(fence);
            return out;
        }

        JsonObject fence(int id) {
            for (JsonObject fence : fences) if (fence.get("id").getAsInt() == id) return fence;
            return null;
        }

        /** AlarmPosition: {id, latitude, longitude, alarm_type, address}. */
        JsonObject alarmPosition(Alarm a) {
            return ApiServer.obj("id", a.id, "latitude", a.lat, "longitude", a.lng, "alarm_type", typeKV(a.type),
                    "address", a.address, "alarm_time", a.time);
        }

        /** The time builtAt - minutes, or null. */
        Long ago(JsonElement minutes) {
            if (minutes == null || minutes.isJsonNull()) return null;
            return builtAt - (long) (minutes.getAsDouble() * MINUTE);
        }
    }

    static final class Vehicle {
        final int id;
        String plate;
        final String vin;
        final String owner;
        final String ownerPhone;
        String driver;
        String driverPhone;
        final String model;
        String remark;
        final Integer groupId;
        final JsonObject group;
        final boolean focus;
        final boolean photo;
        boolean groupInfo;
        final Set<Integer> visible; // null = everyone
        final List<Device> devices = new ArrayList<Device>();
        /** terminal_remove, stop, drive: changed during the run. */
        final JsonObject switches;
        final Track track;

        Vehicle(Fleet f, JsonObject raw) {
            id = raw.get("id").getAsInt();
            plate = str(raw, "plate_number");
            vin = str(raw, "vin");
            owner = str(raw, "vehicle_owner");
            ownerPhone = str(raw, "vehicle_owner_phone");
            driver = str(raw, "driver_name");
            driverPhone = str(raw, "driver_phone");
            model = str(raw, "vehicle_model");
            remark = str(raw, "remark");
            JsonElement g = raw.get("group_id");
            groupId = g == null || g.isJsonNull() ? null : g.getAsInt();
            group = f.group(groupId);
            focus = Boolean.TRUE.equals(boolOrNull(raw, "focus"));
            photo = Boolean.TRUE.equals(boolOrNull(raw, "photo"));
            groupInfo = Boolean.TRUE.equals(boolOrNull(raw, "group_info"));
            JsonElement vis = raw.get("visible_to");
            if (vis != null && vis.isJsonArray()) {
                visible = new HashSet<Integer>();
                for (JsonElement u : vis.getAsJsonArray()) visible.add(u.getAsInt());
            } else {
                visible = null;
            }
            JsonElement sw = raw.get("alarm_switch");
            switches = sw != null && sw.isJsonObject() ? sw.getAsJsonObject()
                    : ApiServer.obj("terminal_remove", false, "stop", false, "drive", false);
            JsonElement ds = raw.get("devices");
            if (ds != null && ds.isJsonArray()) {
                for (JsonElement d : ds.getAsJsonArray()) devices.add(new Device(f, this, d.getAsJsonObject()));
            }
            JsonElement t = raw.get("track");
            track = t != null && t.isJsonObject() ? new Track(f, id, t.getAsJsonObject()) : null;
        }

        boolean visibleTo(int userId) {
            return visible == null || visible.contains(userId);
        }

        boolean online() {
            for (Device d : devices) if (d.online) return true;
            return false;
        }

        boolean hasPosition() {
            for (Device d : devices) if (d.hasPosition()) return true;
            return false;
        }

        /** The device the vehicle's own figures come from: online with a position, else with a position, else the first. */
        Device primary() {
            for (Device d : devices) if (d.online && d.hasPosition()) return d;
            for (Device d : devices) if (d.hasPosition()) return d;
            return devices.isEmpty() ? null : devices.get(0);
        }

        Long reportTime() {
            Long t = null;
            for (Device d : devices) if (d.reportTime != null && (t == null || d.reportTime > t)) t = d.reportTime;
            return t;
        }

        String groupType() {
            return group == null ? null : str(group, "type");
        }

        JsonElement groupJson() {
            return group == null ? JsonNull.INSTANCE
                    : ApiServer.obj("id", group.get("id").getAsInt(), "name", str(group, "name"));
        }

        /** "行驶中", "停车 2小时15分", "离线" or null without devices. */
        String parkStatus() {
            Device p = primary();
            if (p == null) return null;
            if (!online()) return "离线";
            if (Boolean.TRUE.equals(p.parking)) {
                return p.startParking == null ? "停车" : "停车 " + duration(System.currentTimeMillis() - p.startParking);
            }
            if (Boolean.FALSE.equals(p.parking)) return "行驶中";
            return null;
        }

        /** Case-insensitive match of the key in the plate or the VIN (a blank key matches). */
        boolean matches(String key) {
            if (isBlank(key)) return true;
            String k = key.trim().toUpperCase(Locale.ROOT);
            return (plate != null && plate.toUpperCase(Locale.ROOT).contains(k))
                    || (vin != null && vin.toUpperCase(Locale.ROOT).contains(k));
        }
    }

    static final class Device {
        final Vehicle vehicle;
        final String id;
        final String name;
        final String imei;
        final String model;
        final boolean wireless;
        final boolean online;
        final Double lat;
        final Double lng;
        final Long positionTime;
        final Integer speed;
        final Float direction;
        final Long reportTime;
        final Boolean parking;
        final Long startParking;

        Device(Fleet f, Vehicle v, JsonObject raw) {
            vehicle = v;
            id = str(raw, "id");
            name = str(raw, "name");
            imei = str(raw, "imei");
            model = str(raw, "model");
            wireless = Boolean.TRUE.equals(boolOrNull(raw, "wireless")) || "K2".equalsIgnoreCase(model);
            online = Boolean.TRUE.equals(boolOrNull(raw, "online"));
            JsonElement p = raw.get("position");
            if (p != null && p.isJsonObject()) {
                JsonObject po = p.getAsJsonObject();
                lat = doubleOrNull(po, "latitude");
                lng = doubleOrNull(po, "longitude");
                positionTime = f.ago(po.get("minutes_ago"));
                Double s = doubleOrNull(po, "speed");
                speed = s == null ? null : (int) Math.round(s);
                Double d = doubleOrNull(po, "direction");
                direction = d == null ? null : d.floatValue();
            } else {
                lat = null;
                lng = null;
                positionTime = null;
                speed = null;
                direction = null;
            }
            reportTime = f.ago(raw.get("report_minutes_ago"));
            parking = boolOrNull(raw, "parking");
            startParking = f.ago(raw.get("parking_minutes"));
        }

        boolean hasPosition() {
            return lat != null && lng != null;
        }
    }

    static final class Alarm {
        final int id;
        final Vehicle vehicle;
        final Device device;
        final String type;
        /** 0 serious, 1 normal (the app's alarm_degree). */
        final int degree;
        final long time;
        final double lat;
        final double lng;
        final String address;
        final String ruleName;
        boolean handled;
        String result;
        String transactor;
        Long handlingTime;
        final Set<Integer> readBy = new HashSet<Integer>();

        Alarm(Fleet f, JsonObject raw) {
            id = raw.get("id").getAsInt();
            JsonElement vid = raw.get("vehicle_id");
            Vehicle v = null;
            for (Vehicle x : f.vehicles) if (vid != null && x.id == vid.getAsInt()) v = x;
            vehicle = v;
            Device d = null;
            String did = str(raw, "device_id");
            if (v != null) {
                for (Device x : v.devices) if (x.id.equals(did)) d = x;
                if (d == null && !v.devices.isEmpty()) d = v.devices.get(0);
            }
            device = d;
            type = str(raw, "type");
            JsonObject t = f.type(type);
            String deg = str(raw, "degree");
            if (deg == null && t != null) deg = str(t, "degree");
            degree = "serious".equals(deg) || "0".equals(deg) ? 0 : 1;
            time = alarmTime(f.builtAt, raw);
            Double la = doubleOrNull(raw, "latitude"), ln = doubleOrNull(raw, "longitude");
            lat = la == null ? 0 : la;
            lng = ln == null ? 0 : ln;
            address = str(raw, "address");
            String rule = str(raw, "rule_name");
            ruleName = rule != null ? rule : t == null ? null : str(t, "rule");
            handled = Boolean.TRUE.equals(boolOrNull(raw, "handled"));
            if (handled) {
                result = str(raw, "result");
                transactor = str(raw, "transactor");
                Double after = doubleOrNull(raw, "handled_minutes_after");
                handlingTime = Math.min(f.builtAt, time + (long) ((after == null ? 30 : after) * MINUTE));
            }
            JsonElement rb = raw.get("read_by");
            if (rb != null && rb.isJsonArray()) for (JsonElement u : rb.getAsJsonArray()) readBy.add(u.getAsInt());
        }

        void handle(String note, String by) {
            handled = true;
            result = note;
            transactor = by;
            handlingTime = System.currentTimeMillis();
        }

        /** The vehicle's plate, else its VIN. */
        String plateOrVin() {
            return isBlank(vehicle.plate) ? vehicle.vin : vehicle.plate;
        }

        /**
         * minutes_ago: that long before now. days_ago + time "HH:mm": that time on the day
         * days_ago calendar days back; for today the time of day is scaled into the part of today
         * already past, so the alarm is today and never in the future.
         */
        private static long alarmTime(long now, JsonObject raw) {
            JsonElement ago = raw.get("minutes_ago");
            if (ago != null && !ago.isJsonNull()) return now - (long) (ago.getAsDouble() * MINUTE);
            int days = raw.has("days_ago") ? raw.get("days_ago").getAsInt() : 0;
            String hm = str(raw, "time");
            int minutes = 12 * 60;
            if (hm != null && hm.matches("\\d{1,2}:\\d{1,2}")) {
                String[] p = hm.split(":");
                minutes = Math.min(24 * 60 - 1, Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]));
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long sod = c.getTimeInMillis();
            if (days <= 0) return sod + (long) ((now - sod) * (minutes / 1440.0));
            c.add(Calendar.DAY_OF_MONTH, -days);
            return c.getTimeInMillis() + minutes * MINUTE;
        }
    }

    /**
     * A generated track: drives along route (its points in order; or from → to) in drive minutes,
     * stops stop minutes, drives back, stops, over and over, on a clock fixed to absolute time, up
     * to until_minutes_ago.
     */
    static final class Track {
        final double[][] route;
        final double[] cumulative; // km from the start to each route point
        final double drive, stop;
        final long until;
        final long anchor;

        Track(Fleet f, int vehicleId, JsonObject raw) {
            List<double[]> pts = new ArrayList<double[]>();
            JsonElement r = raw.get("route");
            if (r != null && r.isJsonArray()) {
                for (JsonElement p : r.getAsJsonArray()) pts.add(new double[] {p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
            } else {
                JsonArray from = raw.getAsJsonArray("from"), to = raw.getAsJsonArray("to");
                pts.add(new double[] {from.get(0).getAsDouble(), from.get(1).getAsDouble()});
                pts.add(new double[] {to.get(0).getAsDouble(), to.get(1).getAsDouble()});
            }
            if (pts.size() == 1) pts.add(pts.get(0));
            route = pts.toArray(new double[0][]);
            cumulative = new double[route.length];
            for (int i = 1; i < route.length; i++) {
                cumulative[i] = cumulative[i - 1] + distanceKm(route[i - 1][0], route[i - 1][1], route[i][0], route[i][1]);
            }
            Double d = doubleOrNull(raw, "drive_minutes"), s = doubleOrNull(raw, "stop_minutes");
            drive = Math.max(1, d == null ? 30 : d);
            stop = Math.max(0, s == null ? 30 : s);
            Double u = doubleOrNull(raw, "until_minutes_ago");
            until = u == null || u <= 0 ? Long.MAX_VALUE : f.builtAt - (long) (u * MINUTE);
            anchor = vehicleId * 7 * MINUTE;
        }

        /** Adds the points in [start, end] (and where it stood still, with minutes) to the lists. */
        void points(long start, long end, JsonArray out, List<double[]> stops) {
            end = Math.min(end, until);
            if (end < start) return;
            long step = 2 * MINUTE;
            long span = end - start;
            if (span / step > MAX_TRACK_POINTS) step = (span / MAX_TRACK_POINTS / MINUTE + 1) * MINUTE;
            double stopFirst = 0, stopLast = 0;
            long first = ((start + step - 1) / step) * step;
            for (long t = first; t <= end; t += step) {
                double[] p = at(t);
                out.add(ApiServer.obj("latitude", round(p[0]), "longitude", round(p[1]), "time", t,
                        "speed", (int) Math.round(p[2]), "direction", (float) Math.round(p[3])));
                if (p[2] == 0) {
                    if (p[4] > 0) stopLast += step / (double) MINUTE;
                    else stopFirst += step / (double) MINUTE;
                }
            }
            double[] a = route[0], b = route[route.length - 1];
            if (stopFirst > 0) stops.add(new double[] {a[0], a[1], stopFirst});
            if (stopLast > 0) stops.add(new double[] {b[0], b[1], stopLast});
        }

        /** {lat, lng, speed km/h, direction degrees, 1 if stopped at the route's end else 0}. */
        double[] at(long t) {
            double period = 2 * (drive + stop);
            double ph = (((t - anchor) / (double) MINUTE) % period + period) % period;
            double total = cumulative[cumulative.length - 1];
            double speed = total / (drive / 60.0);
            if (ph < drive) return along(total * ph / drive, false, speed);
            if (ph < drive + stop) {
                double[] p = along(total, false, 0);
                p[4] = 1;
                return p;
            }
            if (ph < 2 * drive + stop) return along(total * (1 - (ph - drive - stop) / drive), true, speed);
            return along(0, true, 0);
        }

        /** The point km along the route, heading forward or back. */
        private double[] along(double km, boolean back, double speed) {
            int i = 1;
            while (i < route.length - 1 && cumulative[i] < km) i++;
            double[] a = route[i - 1], b = route[i];
            double len = cumulative[i] - cumulative[i - 1];
            double k = len <= 0 ? 0 : Math.max(0, Math.min(1, (km - cumulative[i - 1]) / len));
            double dir = back ? bearing(b[0], b[1], a[0], a[1]) : bearing(a[0], a[1], b[0], b[1]);
            return new double[] {a[0] + (b[0] - a[0]) * k, a[1] + (b[1] - a[1]) * k, speed, dir, 0};
        }

        private static double round(double v) {
            return Math.round(v * 1e6) / 1e6;
        }

        static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
            double r = 6371.0;
            double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 2 * r * Math.asin(Math.sqrt(a));
        }

        static double bearing(double lat1, double lng1, double lat2, double lng2) {
            double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
            double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                    - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
            return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        }
    }
}
