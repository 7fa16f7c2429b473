/*
 * Stand-in for the app's REST back end: sharing a vehicle's position
 * (bizvehicle/net/SharePositionService.kt). A user creates a room for a vehicle and picks people;
 * each picked person gets an invitation in an inbox (read once by share_invitation_message) and
 * joins with their position (app_share_add, which also updates it later) or refuses (app_share_out,
 * which is also how a member leaves). A user is in at most one room; a room ends when its last
 * member leaves. Rooms, members, invitations and positions live for the run.
 */
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.VehicleRoutes.Fleet;
import stubs.server.VehicleRoutes.Vehicle;

final class ShareRoutes implements ApiServer.Routes {

    static final String MSG_PICK_ONE = "至少选择一人";
    static final String MSG_NO_PERSON = "共享人不存在";
    static final String MSG_ENDED = "共享已结束";
    static final String MSG_NOT_INVITED = "您未被邀请加入该共享";
    static final String MSG_NOT_IN = "您不在该共享中";
    static final String MSG_CREATED = "共享邀请已发送";
    static final int DEFAULT_MAX = 6;

    private static final String V1 = VehicleRoutes.API;

    @Override
    public void register(ApiServer server) {
        server.on("GET", V1 + "app_share_list", this::personList);
        server.on("POST", V1 + "app_share_create", this::create);
        server.on("POST", V1 + "app_share_add", this::add);
        server.on("GET", V1 + "app_share_room_id", this::currentRoom);
        server.on("GET", V1 + "app_share_detail", this::detail);
        server.on("PUT", V1 + "app_share_out", this::out);
        server.on("GET", V1 + "share_invitation_message", this::invitation);
    }

    // -----------------------------------------------------------------------------------------
    // Run state

    static final class Member {
        final int userId;
        final String name;
        Double lat;
        Double lng;
        Double direction;
        long updated;

        Member(ApiServer.State.User u) {
            userId = u.id;
            name = u.name;
        }
    }

    static final class Room {
        final String id;
        final int vehicleId;
        final int initiator;
        final String initiatorName;
        final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
        /** Picked people who have neither joined nor refused. */
        final Set<Integer> invited = new LinkedHashSet<Integer>();

        Room(String id, int vehicleId, ApiServer.State.User initiator) {
            this.id = id;
            this.vehicleId = vehicleId;
            this.initiator = initiator.id;
            this.initiatorName = initiator.name;
        }
    }

    static final class Invite {
        final String shareId;
        final int vehicleId;
        final String message;

        Invite(String shareId, int vehicleId, String message) {
            this.shareId = shareId;
            this.vehicleId = vehicleId;
            this.message = message;
        }
    }

    static final class Shares {
        final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
        final Map<Integer, List<Invite>> inbox = new LinkedHashMap<Integer, List<Invite>>();
        int seq = 1;

        /** The room the user is a member of, or null. */
        Room roomOf(int userId) {
            Room found = null;
            for (Room r : rooms.values()) if (r.members.containsKey(userId)) found = r;
            return found;
        }

        List<Invite> inbox(int userId) {
            List<Invite> l = inbox.get(userId);
            if (l == null) {
                l = new ArrayList<Invite>();
                inbox.put(userId, l);
            }
            return l;
        }

        void dropInvites(int userId, String shareId) {
            Iterator<Invite> it = inbox(userId).iterator();
            while (it.hasNext()) if (it.next().shareId.equals(shareId)) it.remove();
        }

        /** Takes the user out of a room (as member or invitee); ends the room when no member is left. */
        void leave(Room r, int userId) {
            r.members.remove(userId);
            r.invited.remove(userId);
            dropInvites(userId, r.id);
            if (r.members.isEmpty()) {
                rooms.remove(r.id);
                for (Integer u : new ArrayList<Integer>(r.invited)) dropInvites(u, r.id);
                r.invited.clear();
                ApiServer.log("share room " + r.id + " ended");
            }
        }

        /** Puts the user into the room, leaving any other room first. */
        void join(Room r, ApiServer.State.User u) {
            Room old = roomOf(u.id);
            if (old != null && old != r) leave(old, u.id);
            r.invited.remove(u.id);
            dropInvites(u.id, r.id);
            if (!r.members.containsKey(u.id)) r.members.put(u.id, new Member(u));
        }
    }

    static Shares shares(ApiServer.State state) {
        return state.extra("shares", Shares::new);
    }

    /** Whether the user is in a share room of the vehicle (VehicleList.is_share). Lock the State. */
    static boolean isSharing(ApiServer.State state, int vehicleId, int userId) {
        synchronized (state) {
            for (Room r : shares(state).rooms.values()) {
                if (r.vehicleId == vehicleId && r.members.containsKey(userId)) return true;
            }
            return false;
        }
    }

    // -----------------------------------------------------------------------------------------
    // Handlers

    /**
     * GET app_share_list[?share_id=] → SharePersonResult {app_shares: every other user as
     * {user_id, user_name, is_selected, un_selected}, max, select_count, count, initiator}. In the
     * user's own room its members and pending invitees come selected and locked and count in
     * select_count; otherwise nobody is selected and select_count is 1 (the user).
     */
    private void personList(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        String shareId = call.query("share_id");
        JsonObject answer;
        synchronized (call.state()) {
            Shares s = shares(call.state());
            Room r = shareId == null ? null : s.rooms.get(shareId);
            if (r != null && !r.members.containsKey(user.id)) r = null;
            JsonArray people = new JsonArray();
            for (ApiServer.State.User u : call.state().users()) {
                if (u.id == user.id) continue;
                boolean taken = r != null && (r.members.containsKey(u.id) || r.invited.contains(u.id));
                people.add(ApiServer.obj("user_id", u.id, "user_name", u.name, "is_selected", taken, "un_selected", taken));
            }
            int selected = r == null ? 1 : r.members.size() + r.invited.size();
            answer = ApiServer.obj("app_shares", people, "max", max(call.state()), "select_count", selected,
                    "count", people.size(), "initiator", r == null ? user.name : r.initiatorName,
                    "share_id", r == null ? null : r.id);
        }
        call.ok(answer);
    }

    /**
     * POST app_share_create {app_share_user_id: [ids], vehicle_id (or vehicleId), share_id (or
     * recommend_info_id)?, latitude?, longitude?, direction?} → {share_id}. Uses the user's room for
     * that vehicle if there is one, else makes one with the user as initiator and first member;
     * every newly picked person gets an invitation.
     */
    private void create(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        JsonObject body = call.body();
        List<Integer> picked = new ArrayList<Integer>();
        JsonElement ids = body.get("app_share_user_id");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                Integer i = e.isJsonPrimitive() ? VehicleRoutes.intOrNull(e.getAsString()) : null;
                if (i != null && !picked.contains(i)) picked.add(i);
            }
        }
        String vehicleText = call.param("vehicle_id") != null ? call.param("vehicle_id") : call.param("vehicleId");
        Integer vehicleId = VehicleRoutes.intOrNull(vehicleText);
        String error = null;
        String shareId = null;
        synchronized (call.state()) {
            ApiServer.State state = call.state();
            Fleet f = VehicleRoutes.fleet(state);
            Vehicle v = vehicleId == null ? null : f.vehicle(vehicleId, user.id);
            if (picked.isEmpty()) error = MSG_PICK_ONE;
            else if (v == null) error = VehicleRoutes.MSG_NO_VEHICLE;
            for (Integer id : picked) {
                if (error == null && (id == user.id || state.userById(id) == null)) error = MSG_NO_PERSON;
            }
            Shares s = shares(state);
            Room r = null;
            if (error == null) {
                Room mine = s.roomOf(user.id);
                if (mine != null && mine.vehicleId == v.id) r = mine;
                int already = r == null ? 1 : r.members.size() + r.invited.size();
                int fresh = 0;
                for (Integer id : picked) if (r == null || !(r.members.containsKey(id) || r.invited.contains(id))) fresh++;
                if (already + fresh > max(state)) error = "共享最多选择" + max(state) + "人";
            }
            if (error == null) {
                if (r == null) {
                    r = new Room(String.valueOf(100000 + s.seq++), v.id, user);
                    s.rooms.put(r.id, r);
                    s.join(r, user);
                    ApiServer.log("share room " + r.id + " for vehicle " + v.id + " made by " + user.username);
                }
                Member me = r.members.get(user.id);
                move(me, body);
                String label = VehicleRoutes.isBlank(v.plate) ? v.vin : v.plate;
                for (Integer id : picked) {
                    if (r.members.containsKey(id) || r.invited.contains(id)) continue;
                    r.invited.add(id);
                    s.inbox(id).add(new Invite(r.id, v.id, user.name + "邀请您共享车辆" + label + "的位置"));
                    ApiServer.log("share invitation to user " + id + " for room " + r.id);
                }
                shareId = r.id;
            }
        }
        if (error != null) call.fail(error);
        else call.ok(MSG_CREATED, ApiServer.obj("share_id", shareId));
    }

    /**
     * POST app_share_add {share_id, latitude, longitude, direction} → joins the room the user was
     * invited to, or updates the member's position.
     */
    private void add(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        JsonObject body = call.body();
        String shareId = call.param("share_id") != null ? call.param("share_id") : call.param("recommend_info_id");
        String error = null;
        synchronized (call.state()) {
            Shares s = shares(call.state());
            Room r = shareId == null ? null : s.rooms.get(shareId);
            if (r == null) error = MSG_ENDED;
            else if (!r.members.containsKey(user.id) && !r.invited.contains(user.id)) error = MSG_NOT_INVITED;
            else {
                if (!r.members.containsKey(user.id)) {
                    s.join(r, user);
                    ApiServer.log(user.username + " joined share room " + r.id);
                }
                move(r.members.get(user.id), body);
            }
        }
        if (error != null) call.fail(error);
        else call.ok(new JsonObject());
    }

    /** GET app_share_room_id → {share_id, vehicle_id, share_count (members)} of the user's room, or null. */
    private void currentRoom(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        JsonObject answer = null;
        synchronized (call.state()) {
            Room r = shares(call.state()).roomOf(user.id);
            if (r != null) {
                answer = ApiServer.obj("share_id", r.id, "vehicle_id", String.valueOf(r.vehicleId),
                        "share_count", String.valueOf(r.members.size()));
            }
        }
        call.ok(answer);
    }

    /** GET app_share_detail?share_id= → [ExitShareResult] of every member (their last positions). */
    private void detail(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        String shareId = call.query("share_id");
        String error = null;
        JsonArray answer = new JsonArray();
        synchronized (call.state()) {
            Room r = shareId == null ? null : shares(call.state()).rooms.get(shareId);
            if (r == null) error = MSG_ENDED;
            else if (!r.members.containsKey(user.id)) error = MSG_NOT_IN;
            else for (Member m : r.members.values()) answer.add(memberJson(r, m));
        }
        if (error != null) call.fail(error);
        else call.ok(answer);
    }

    /** PUT app_share_out {share_id} → leaves the room, or refuses its invitation; answers the user's ExitShareResult. */
    private void out(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        String shareId = call.param("share_id");
        String error = null;
        JsonObject answer = null;
        synchronized (call.state()) {
            Shares s = shares(call.state());
            Room r = shareId == null ? null : s.rooms.get(shareId);
            if (r == null) error = MSG_ENDED;
            else if (!r.members.containsKey(user.id) && !r.invited.contains(user.id)) error = MSG_NOT_IN;
            else {
                Member m = r.members.get(user.id);
                answer = memberJson(r, m != null ? m : new Member(user));
                s.leave(r, user.id);
                ApiServer.log(user.username + (m != null ? " left" : " refused") + " share room " + r.id);
            }
        }
        if (error != null) call.fail(error);
        else call.ok("已退出共享", answer);
    }

    /** GET share_invitation_message → the user's oldest pending invitation {share_id, share_message, vehicle_id}, used up; or null. */
    private void invitation(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = VehicleRoutes.auth(call);
        if (user == null) return;
        JsonObject answer = null;
        synchronized (call.state()) {
            Shares s = shares(call.state());
            Iterator<Invite> it = s.inbox(user.id).iterator();
            while (it.hasNext() && answer == null) {
                Invite i = it.next();
                it.remove();
                Room r = s.rooms.get(i.shareId);
                if (r != null && r.invited.contains(user.id)) {
                    answer = ApiServer.obj("share_id", i.shareId, "share_message", i.message,
                            "vehicle_id", String.valueOf(i.vehicleId));
                }
            }
        }
        call.ok(answer);
    }

    // -----------------------------------------------------------------------------------------

    private static void move(Member m, JsonObject body) {
        if (m == null) return;
        Double lat = VehicleRoutes.doubleOrNull(body, "latitude"), lng = VehicleRoutes.doubleOrNull(body, "longitude");
        if (lat != null && lng != null) {
            m.lat = lat;
            m.lng = lng;
            m.updated = System.currentTimeMillis();
        }
        Double d = VehicleRoutes.doubleOrNull(body, "direction");
        if (d != null) m.direction = d;
    }

    private static JsonObject memberJson(Room r, Member m) {
        return ApiServer.obj("latitude", m.lat, "longitude", m.lng, "share_id", r.id, "user_id", String.valueOf(m.userId),
                "name", m.name, "vehicle_id", String.valueOf(r.vehicleId), "direction", m.direction,
                "initiator", m.userId == r.initiator);
    }

    private static int max(ApiServer.State state) {
        JsonElement share = state.data().get("share");
        if (share != null && share.isJsonObject()) {
            Double m = VehicleRoutes.doubleOrNull(share.getAsJsonObject(), "max");
            if (m != null && m > 0) return m.intValue();
        }
        return DEFAULT_MAX;
    }
}
