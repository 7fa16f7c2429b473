/*
 * Stand-in for the app's REST back end: the alarm area (bizalarm/net/AlarmService.kt) — the alarm
 * list with its filters, an alarm's detail, handling an alarm, the alarm types, a vehicle's alarm
 * switches and its electronic fences. Everything comes from the shared fleet model
 * (VehicleRoutes.Fleet) and changes only for the run.
 */
package stubs.server;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.VehicleRoutes.Alarm;
import stubs.server.VehicleRoutes.Device;
import stubs.server.VehicleRoutes.Fleet;
import stubs.server.VehicleRoutes.Vehicle;

/**
 * Each handler authenticates through VehicleRoutes.auth and stops on a null user. It then holds
 * the lock of call.state() while it reads or changes the fleet, builds its answer or error text
 * inside that lock, and replies only after leaving it.
 */
final class AlarmRoutes implements ApiServer.Routes {

    static final String MSG_NO_FENCE = "电子围栏不存在";
    static final String MSG_HANDLED = "该报警已处理";
    static final String MSG_NO_RESULT = "处理结果不能为空";
    static final String MSG_BAD_TYPE = "报警类型错误";
    static final String MSG_RADIUS = "电子围栏半径不能低于500米";
    static final String MSG_IN_OUT = "请至少选择一种状态 [驶入] 或 [驶出] ";
    static final String MSG_NO_CENTER = "电子围栏中心点不能为空";
    /**
     * apply checks the radius after storing it as an int, so 499.9 becomes 499 and is rejected,
     * while 500.7 becomes 500 and passes.
     */
    static final int MIN_RADIUS = 500;

    private static final String V1 = VehicleRoutes.API;
    private static final String VEHICLE_ALARM = V1 + "vehicle_alarm/";
    /**
     * Everything after this prefix in the path is read as the alarm id; RULE is used the same way
     * for the fence id.
     */
    private static final String DEAL = "/api/risk-api/api/alarm_management/alarm_message/";
    private static final String RULE = "/api/risk-api/alarm/rule/";

    /**
     * One vehicle_alarm prefix serves several sub-paths per method, so those three handlers split
     * the rest of the path themselves and answer 404 for shapes they don't know.
     */
    @Override
    public void register(ApiServer server) {
        server.on("GET", V1 + "alarm_message", this::alarmList);
        server.on("GET", VEHICLE_ALARM + "*", this::vehicleAlarmGet);
        server.on("PUT", VEHICLE_ALARM + "*", this::vehicleAlarmPut);
        server.on("POST", VEHICLE_ALARM + "*", this::vehicleAlarmPost);
        server.on("PATCH", DEAL + "*", this::dealAlarm);
        server.on("GET", "/api/risk-api/alarm/type", this::alarmTypes);
        server.on("DELETE", RULE + "*", this::deleteFence);
    }

    // -----------------------------------------------------------------------------------------

    /**
     * GET alarm_message[?alarm_type=K&alarm_type=K2...][&alarm_degree=0|1][&status=0|1]
     * [&search_key=][&start_date=yyyy-M-d][&end_date=yyyy-M-d][&vehicle_id=][&page_no][&page_size]
     * → BaseListResponse<AlarmList>, newest first. The dates are whole days, both included; the
     * key matches plate or VIN; alarm_type may repeat (the app puts it into the URL).
     */
    private void alarmList(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        // The set drops repeated types, and multi also splits comma lists, so alarm_type=A,B
        // filters the same as alarm_type=A&alarm_type=B.
        Set<String> types = new HashSet<String>(multi(call, "alarm_type"));
        // An empty value such as "alarm_type=" must not count as a filter; otherwise the set would
        // be non-empty and would hide every alarm whose type isn't "".
        types.remove("");
        // A negative degree or status is treated like an absent one (see the >= 0 tests below), so
        // status=-1 lists handled and unhandled alarms alike.
        Integer degree = VehicleRoutes.intOrNull(call.query("alarm_degree"));
        Integer status = VehicleRoutes.intOrNull(call.query("status"));
        Integer vehicleId = VehicleRoutes.intOrNull(call.query("vehicle_id"));
        String key = call.query("search_key");
        String sd = call.query("start_date"), ed = call.query("end_date");
        Long from = VehicleRoutes.isBlank(sd) ? null : VehicleRoutes.parseTime(sd, false);
        Long to = VehicleRoutes.isBlank(ed) ? null : VehicleRoutes.parseTime(ed, true);
        // A blank date means no bound, but a date that is given and can't be parsed fails the
        // whole request instead of being ignored.
        if ((!VehicleRoutes.isBlank(sd) && from == null) || (!VehicleRoutes.isBlank(ed) && to == null)) {
            call.fail(VehicleRoutes.MSG_BAD_TIME);
            return;
        }
        JsonObject answer;
        // Every handler here locks the same state object, so the fleet is never read while another
        // request is changing it.
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            List<JsonElement> items = new ArrayList<JsonElement>();
            for (Alarm a : f.alarmsFor(user.id)) {
                // A type matches on its key or on its display name from typeName, so a client may
                // send either one.
                if (!types.isEmpty() && !types.contains(a.type) && !types.contains(f.typeName(a.type))) continue;
                if (degree != null && degree >= 0 && a.degree != degree) continue;
                // The handled flag is compared as 1 or 0, the same codes that status(a) reports.
                if (status != null && status >= 0 && (a.handled ? 1 : 0) != status) continue;
                if (vehicleId != null && a.vehicle.id != vehicleId) continue;
                if (from != null && a.time < from) continue;
                if (to != null && a.time > to) continue;
                if (!a.vehicle.matches(key)) continue;
                items.add(listItem(f, a));
            }
            // Paging runs after filtering, so page_no counts only the alarms that passed every
            // filter.
            answer = VehicleRoutes.page(items, call.query("page_no"), call.query("page_size"));
        }
        call.ok(answer);
    }

    /** GET vehicle_alarm/{alarm_id}/location or vehicle_alarm/{vehicle_id}/alarm_status. */
    private void vehicleAlarmGet(ApiServer.Call call) throws IOException {
        // For example, "vehicle_alarm/12/location" gives ["12", "location"]; String.split drops
        // trailing empty strings, so a trailing slash still yields two parts.
        String[] parts = rest(call, VEHICLE_ALARM);
        if (parts.length == 2 && parts[1].equals("location")) alarmDetail(call, parts[0]);
        else if (parts.length == 2 && parts[1].equals("alarm_status")) alarmStatus(call, parts[0]);
        else call.send(404, 404, "Not Found", null);
    }

    /** PUT vehicle_alarm/{vehicle_id}/alarm_status or vehicle_alarm/enclosure/{id}. */
    private void vehicleAlarmPut(ApiServer.Call call) throws IOException {
        String[] parts = rest(call, VEHICLE_ALARM);
        // alarm_status is tested first, so a fence id whose text is literally alarm_status would
        // go to changeSwitch.
        if (parts.length == 2 && parts[1].equals("alarm_status")) changeSwitch(call, parts[0]);
        else if (parts.length == 2 && parts[0].equals("enclosure")) changeFence(call, parts[1]);
        else call.send(404, 404, "Not Found", null);
    }

    /** POST vehicle_alarm/{vehicle_id}/enclosure. */
    private void vehicleAlarmPost(ApiServer.Call call) throws IOException {
        String[] parts = rest(call, VEHICLE_ALARM);
        if (parts.length == 2 && parts[1].equals("enclosure")) addFence(call, parts[0]);
        else call.send(404, 404, "Not Found", null);
    }

    /**
     * → AlarmDetail {vehicle_id, latitude, longitude, last_positioned_time, report_time, online
     * (of the device that raised it, now), alarm_msg_dto: AlarmMsgDto, and the AlarmPosition fields
     * id, alarm_type, address}. Viewing an alarm also reads its message for the user.
     */
    private void alarmDetail(ApiServer.Call call, String idText) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        Integer id = VehicleRoutes.intOrNull(idText);
        JsonObject answer = null;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            Alarm a = id == null ? null : f.alarm(id);
            // An alarm on a vehicle the user can't see is answered the same way as a missing one.
            if (a != null && a.vehicle.visibleTo(user.id)) {
                // Reading the detail marks the alarm as read by this user, a change that happens
                // under the lock.
                a.readBy.add(user.id);
                // With no device, Gson writes JSON null for every position and device field rather
                // than leaving them out.
                Device d = a.device;
                answer = new JsonObject();
                answer.addProperty("id", a.id);
                answer.addProperty("vehicle_id", a.vehicle.id);
                answer.addProperty("latitude", d == null ? null : d.lat);
                answer.addProperty("longitude", d == null ? null : d.lng);
                answer.addProperty("last_positioned_time", d == null ? null : d.positionTime);
                answer.addProperty("report_time", d == null ? null : d.reportTime);
                answer.addProperty("online", d == null ? null : d.online);
                answer.addProperty("device_name", d == null ? null : d.name);
                answer.add("alarm_type", f.typeKV(a.type));
                answer.addProperty("address", a.address);
                answer.add("alarm_msg_dto", dto(f, a));
            }
        }
        // A null answer covers a non-numeric id, an unknown alarm and one the user can't see
        // alike.
        if (answer == null) call.fail(VehicleRoutes.MSG_NO_ALARM);
        else call.ok(answer);
    }

    /**
     * PATCH alarm_management/alarm_message/{id} {result} → marks the alarm handled by the user
     * with that note; answers an empty list.
     */
    private void dealAlarm(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        Integer id = VehicleRoutes.intOrNull(call.path().substring(DEAL.length()));
        String result = call.param("result");
        String error = null;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            Alarm a = id == null ? null : f.alarm(id);
            // The checks run in a fixed order: missing or hidden first, then already handled, then
            // a blank result. A second handling is therefore refused even when it carries a
            // result.
            if (a == null || !a.vehicle.visibleTo(user.id)) error = VehicleRoutes.MSG_NO_ALARM;
            else if (a.handled) error = MSG_HANDLED;
            else if (VehicleRoutes.isBlank(result)) error = MSG_NO_RESULT;
            else a.handle(result.trim(), user.name);
        }
        if (error != null) {
            call.fail(error);
            return;
        }
        // The stored note is trimmed, but the log shows the result as it was sent.
        ApiServer.log("alarm " + id + " handled by " + user.username + ": " + result);
        // The data is an empty JSON array, not an object.
        call.ok("处理成功", new JsonArray());
    }

    /** GET alarm/type → [{key, value}] of every alarm type. */
    private void alarmTypes(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        JsonArray answer = new JsonArray();
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            // Each type is rebuilt from only its key and value, so any other fields in the type
            // data are not sent.
            for (JsonObject t : f.types) answer.add(VehicleRoutes.kv(VehicleRoutes.str(t, "key"), VehicleRoutes.str(t, "value")));
        }
        call.ok(answer);
    }

    /** GET vehicle_alarm/{vehicle_id}/alarm_status → VehicleAlarm {terminal_remove, stop, drive, enclosure}. */
    private void alarmStatus(ApiServer.Call call, String idText) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        Integer id = VehicleRoutes.intOrNull(idText);
        JsonObject answer = null;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            // The lookup takes the user's id, and a null vehicle is answered with MSG_NO_VEHICLE.
            Vehicle v = id == null ? null : f.vehicle(id, user.id);
            if (v != null) {
                JsonArray fences = new JsonArray();
                for (JsonObject fence : f.fencesOf(v)) fences.add(fenceJson(fence));
                // A switch that is missing or JSON null reads as false (see sw).
                answer = ApiServer.obj("vehicle_id", v.id,
                        "terminal_remove", sw(v, "terminal_remove"), "stop", sw(v, "stop"), "drive", sw(v, "drive"),
                        "enclosure", fences);
            }
        }
        if (answer == null) call.fail(VehicleRoutes.MSG_NO_VEHICLE);
        else call.ok(answer);
    }

    /** PUT vehicle_alarm/{vehicle_id}/alarm_status {type: TERMINAL_REMOVE|STOP|STRATING, status}. */
    private void changeSwitch(ApiServer.Call call, String idText) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        Integer id = VehicleRoutes.intOrNull(idText);
        String type = call.param("type");
        // The body's status wins. The query fallback uses Boolean.valueOf, so only "true" in any
        // case is true, and "1" gives false.
        Boolean status = VehicleRoutes.boolOrNull(call.body(), "status");
        if (status == null && call.query("status") != null) status = Boolean.valueOf(call.query("status"));
        // STRATING and DRIVE both set the drive switch; any other or missing type leaves field
        // null and fails with MSG_BAD_TYPE.
        String field = type == null ? null
                : type.equals("TERMINAL_REMOVE") ? "terminal_remove"
                : type.equals("STOP") ? "stop"
                : type.equals("STRATING") || type.equals("DRIVE") ? "drive" : null;
        String error = null;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            Vehicle v = id == null ? null : f.vehicle(id, user.id);
            // The vehicle is checked before the type, so a bad id reports MSG_NO_VEHICLE even when
            // the type is bad too.
            if (v == null) error = VehicleRoutes.MSG_NO_VEHICLE;
            else if (field == null || status == null) error = MSG_BAD_TYPE;
            else v.switches.addProperty(field, status);
        }
        if (error != null) {
            call.fail(error);
            return;
        }
        call.ok("修改成功", new JsonObject());
    }

    /** POST vehicle_alarm/{vehicle_id}/enclosure Enclosure → a new fence; answers {id}. */
    private void addFence(ApiServer.Call call, String idText) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        Integer id = VehicleRoutes.intOrNull(idText);
        JsonObject body = call.body();
        String error = null;
        JsonObject made = null;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            Vehicle v = id == null ? null : f.vehicle(id, user.id);
            if (v == null) {
                error = VehicleRoutes.MSG_NO_VEHICLE;
            } else {
                // A new fence starts with the next free id, an empty center, name and radius, and
                // both in and out on; apply fills in the body and validates the result.
                JsonObject fence = ApiServer.obj("id", f.nextFenceId, "vehicle_id", v.id,
                        "fence_name", null, "latitude", null, "longitude", null, "radius", null, "in", true, "out", true);
                error = apply(fence, body);
                if (error == null) {
                    // The counter moves only when apply accepts the fence, so a rejected request
                    // uses up no id.
                    f.nextFenceId++;
                    f.fences.add(fence);
                    made = fence;
                }
            }
        }
        if (error != null) {
            call.fail(error);
            return;
        }
        // made is set whenever error is null, so it can be read here.
        ApiServer.log("fence " + made.get("id") + " added to vehicle " + id);
        call.ok("新建成功", ApiServer.obj("id", made.get("id").getAsInt()));
    }

    /** PUT vehicle_alarm/enclosure/{id} Enclosure → changes the fields given. */
    private void changeFence(ApiServer.Call call, String idText) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        Integer id = VehicleRoutes.intOrNull(idText);
        JsonObject body = call.body();
        String error;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            JsonObject fence = id == null ? null : f.fence(id);
            // Ownership is checked through the fence's vehicle_id: a fence on a vehicle the user
            // can't get is reported as not existing.
            if (fence == null || f.vehicle(fence.get("vehicle_id").getAsInt(), user.id) == null) {
                error = MSG_NO_FENCE;
            } else {
                // apply changes its argument before it validates. Working on a copy keeps the
                // stored fence untouched when the change is rejected partway.
                JsonObject copy = fence.deepCopy();
                error = apply(copy, body);
                // Copying every key back also carries over the default name that apply may add. id
                // and vehicle_id are never read from the body, so they stay as they were.
                if (error == null) for (String k : copy.keySet()) fence.add(k, copy.get(k));
            }
        }
        if (error != null) call.fail(error);
        else call.ok("修改成功", new JsonObject());
    }

    /** DELETE alarm/rule/{id} → removes the fence. */
    private void deleteFence(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        // The same ownership rule as changeFence applies: a fence is removed only when its vehicle
        // is found for this user.
        Integer id = VehicleRoutes.intOrNull(call.path().substring(RULE.length()));
        boolean removed = false;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            JsonObject fence = id == null ? null : f.fence(id);
            if (fence != null && f.vehicle(fence.get("vehicle_id").getAsInt(), user.id) != null) {
                f.fences.remove(fence);
                removed = true;
            }
        }
        if (!removed) call.fail(MSG_NO_FENCE);
        else call.ok("删除成功", new JsonObject());
    }

    // -----------------------------------------------------------------------------------------

    /** AlarmList: {id, vehicle_id, plate_number, online_type, vin, alarm_type, status, alarm_time, location, longitude, latitude}. */
    static JsonObject listItem(Fleet f, Alarm a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("vehicle_id", a.vehicle.id);
        o.addProperty("plate_number", a.vehicle.plate);
        // The online state is reported as the text "online" or "offline", not as a boolean.
        o.addProperty("online_type", a.vehicle.online() ? "online" : "offline");
        o.addProperty("vin", a.vehicle.vin);
        o.add("alarm_type", f.typeKV(a.type));
        o.add("status", status(a));
        // alarm_level is written here as well, in the same key/value form as in dto.
        o.add("alarm_level", degree(a));
        o.addProperty("alarm_time", a.time);
        o.addProperty("location", a.address);
        o.addProperty("longitude", a.lng);
        o.addProperty("latitude", a.lat);
        return o;
    }

    /** AlarmMsgDto. */
    static JsonObject dto(Fleet f, Alarm a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("plate_number", a.vehicle.plate);
        o.addProperty("vin", a.vehicle.vin);
        o.addProperty("alarm_time", a.time);
        o.addProperty("result", a.result);
        o.add("alarm_type", f.typeKV(a.type));
        o.add("alarm_level", degree(a));
        o.add("status", status(a));
        // allow_handled is simply the inverse of handled, so a handled alarm can't be handled
        // again (dealAlarm refuses it too).
        o.addProperty("allow_handled", !a.handled);
        o.addProperty("longitude", a.lng);
        o.addProperty("latitude", a.lat);
        o.addProperty("alarm_location", a.address);
        o.addProperty("transactor", a.transactor);
        o.addProperty("handling_time", a.handlingTime);
        o.addProperty("rule_name", a.ruleName);
        return o;
    }

    static JsonObject status(Alarm a) {
        return a.handled ? VehicleRoutes.kv("1", "已处理") : VehicleRoutes.kv("0", "待处理");
    }

    static JsonObject degree(Alarm a) {
        // Degree 0 is labelled serious, and any other value is labelled ordinary, so a degree of 2
        // shows as ordinary.
        return a.degree == 0 ? VehicleRoutes.kv("0", "严重报警") : VehicleRoutes.kv("1", "普通报警");
    }

    static String degreeName(Alarm a) {
        // The same mapping as degree, giving only the label text.
        return a.degree == 0 ? "严重报警" : "普通报警";
    }

    private static boolean sw(Vehicle v, String name) {
        JsonElement e = v.switches.get(name);
        // A missing switch and one stored as JSON null both read as false.
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** Enclosure: {id, fence_name, latitude, longitude, radius, in, out}. */
    private static JsonObject fenceJson(JsonObject fence) {
        // Only the Enclosure fields are sent; the stored vehicle_id is left out.
        return ApiServer.obj("id", fence.get("id"), "fence_name", fence.get("fence_name"),
                "latitude", fence.get("latitude"), "longitude", fence.get("longitude"), "radius", fence.get("radius"),
                "in", fence.get("in"), "out", fence.get("out"));
    }

    /** Copies the Enclosure fields present in body onto fence and checks the result; the error or null. */
    private static String apply(JsonObject fence, JsonObject body) {
        // Only fields present in the body are copied, so a PUT carrying only a radius keeps the
        // stored center, name and flags.
        String name = VehicleRoutes.str(body, "fence_name");
        if (name != null) fence.addProperty("fence_name", name);
        Double lat = VehicleRoutes.doubleOrNull(body, "latitude"), lng = VehicleRoutes.doubleOrNull(body, "longitude");
        if (lat != null) fence.addProperty("latitude", lat);
        if (lng != null) fence.addProperty("longitude", lng);
        Double radius = VehicleRoutes.doubleOrNull(body, "radius");
        // The radius is stored truncated to an int; 750.9 becomes 750.
        if (radius != null) fence.addProperty("radius", radius.intValue());
        Boolean in = VehicleRoutes.boolOrNull(body, "in"), out = VehicleRoutes.boolOrNull(body, "out");
        if (in != null) fence.addProperty("in", in);
        if (out != null) fence.addProperty("out", out);
        // Validation runs on the merged fence, not on the body, in this order: center, then
        // radius, then at least one of in or out.
        if (VehicleRoutes.doubleOrNull(fence, "latitude") == null || VehicleRoutes.doubleOrNull(fence, "longitude") == null) {
            return MSG_NO_CENTER;
        }
        Double r = VehicleRoutes.doubleOrNull(fence, "radius");
        if (r == null || r < MIN_RADIUS) return MSG_RADIUS;
        if (!Boolean.TRUE.equals(VehicleRoutes.boolOrNull(fence, "in")) && !Boolean.TRUE.equals(VehicleRoutes.boolOrNull(fence, "out"))) {
            return MSG_IN_OUT;
        }
        // The default name is added only once all checks have passed, and only when the name is
        // missing or blank.
        if (VehicleRoutes.isBlank(VehicleRoutes.str(fence, "fence_name"))) fence.addProperty("fence_name", "电子围栏");
        return null;
    }

    /** The path after the prefix, split at "/". */
    private static String[] rest(ApiServer.Call call, String prefix) {
        // A path no longer than the prefix yields no parts, which sends the handler to its 404
        // branch.
        String r = call.path().length() > prefix.length() ? call.path().substring(prefix.length()) : "";
        // "".split would give one empty part, so the empty case returns an empty array instead.
        return r.isEmpty() ? new String[0] : r.split("/");
    }

    /** Every value of a query parameter that may repeat (Call.query keeps only the last). */
    static List<String> multi(ApiServer.Call call, String name) {
        List<String> out = new ArrayList<String>();
        // The raw query is split on & before decoding, so an encoded %26 inside a value can't
        // break a pair apart.
        String raw = call.exchange().getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            // A part with no "=" counts as the key with an empty value, which alarmList later
            // removes.
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            if (!k.equals(name)) continue;
            // The value is decoded before the comma split, so both "A,B" and "A%2CB" give A and B.
            String v = decode(eq < 0 ? "" : part.substring(eq + 1)).trim();
            for (String one : v.split(",")) out.add(one.trim());
        }
        return out;
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns "+" into a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // UTF-8 is always supported, so only a malformed escape such as "%zz" reaches this
            // line, and the raw text is kept.
            return s;
        }
    }
}
