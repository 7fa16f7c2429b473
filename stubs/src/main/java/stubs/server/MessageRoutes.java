/*
 * Stand-in for the app's REST back end: the alarm messages (bizaccount/net/AccountService.kt,
 * getMsg and setReadMsg). An alarm of one of the user's vehicles is an unread message for that user
 * until read here (or until the user opens the alarm's detail).
 */
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.VehicleRoutes.Alarm;
import stubs.server.VehicleRoutes.Fleet;

final class MessageRoutes implements ApiServer.Routes {

    static final String MSG_NO_MESSAGE = "消息不存在";
    static final int PAGE_SIZE = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", VehicleRoutes.API + "alarm_message/unread", this::unread);
        server.on("PUT", VehicleRoutes.API + "alarm_message/read", this::read);
    }

    /**
     * GET alarm_message/unread?page_no=1&pate_size=10 (the app's spelling; page_size too) →
     * BaseListResponse<AlarmMsg> of the user's unread messages, newest first; total counts them all.
     */
    private void unread(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        String size = call.query("pate_size") != null ? call.query("pate_size") : call.query("page_size");
        JsonObject answer;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            List<JsonElement> items = new ArrayList<JsonElement>();
            for (Alarm a : f.alarmsFor(user.id)) {
                if (!a.readBy.contains(user.id)) items.add(message(f, a, false));
            }
            answer = VehicleRoutes.page(items, call.query("page_no"), size == null ? String.valueOf(PAGE_SIZE) : size);
        }
        call.ok(answer);
    }

    /** PUT alarm_message/read[?id=] → reads that message, or without id all of the user's messages. */
    private void read(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        String idText = call.param("id");
        Integer id = VehicleRoutes.intOrNull(idText);
        boolean found = true;
        int n = 0;
        synchronized (call.state()) {
            Fleet f = VehicleRoutes.fleet(call.state());
            if (!VehicleRoutes.isBlank(idText)) {
                Alarm a = id == null ? null : f.alarm(id);
                if (a == null || !a.vehicle.visibleTo(user.id)) found = false;
                else if (a.readBy.add(user.id)) n = 1;
            } else {
                for (Alarm a : f.alarmsFor(user.id)) if (a.readBy.add(user.id)) n++;
            }
        }
        if (!found) {
            call.fail(MSG_NO_MESSAGE);
            return;
        }
        ApiServer.log(n + " message(s) read by " + user.username);
        call.ok(new JsonObject());
    }

    /** AlarmMsg: {id, alarm_level, plate_number_or_vin, alarm_type, alarm_location, alarm_time, rule_name, read, handle}. */
    static JsonObject message(Fleet f, Alarm a, boolean read) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("alarm_level", AlarmRoutes.degreeName(a));
        o.addProperty("plate_number_or_vin", a.plateOrVin());
        o.addProperty("alarm_type", f.typeName(a.type));
        o.addProperty("alarm_location", a.address);
        o.addProperty("alarm_time", VehicleRoutes.format(a.time, "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("rule_name", a.ruleName);
        o.addProperty("read", read);
        o.addProperty("handle", a.handled);
        o.addProperty("vehicle_id", a.vehicle.id);
        return o;
    }
}
