/*
 * Stand-in for the app's REST back end, which cannot be had here: a small real HTTP server
 * (com.sun.net.httpserver + Gson) that answers the app's Retrofit calls from the data file
 * stubs/data/api-data.json and an in-memory run state. Every answer is the app's BaseResponse,
 * {"code":0,"msg":"...","data":...}; code 0 is success.
 *
 * The routes are split by area: each area is a Routes class that registers its handlers in
 * register(ApiServer); add new areas to areas() below.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class ApiServer {

    /** Prefix of every log line. */
    public static final String LOG_PREFIX = "[api-stub] ";

    /** The system property naming the data file. */
    public static final String DATA_PROPERTY = "api.stub.data";

    /** Code of a failed answer that is not about authorisation (never 401 or 5xx). */
    public static final int CODE_FAIL = 1;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The areas whose routes this server answers. Later areas are added here. */
    static List<Routes> areas() {
        return Arrays.<Routes>asList(new AccountRoutes(), new VehicleRoutes(), new AlarmRoutes(), new MessageRoutes(), new ShareRoutes());
    }

    // ---------------------------------------------------------------------------------------
    // Route registry

    /** One area of the API: registers its handlers with the server. */
    public interface Routes {
        void register(ApiServer server);
    }

    /** Answers one request; it must send exactly one answer through the Call. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final String path;      // normalised, without trailing slash
        final boolean prefix;
        final Handler handler;

        Route(String method, String path, boolean prefix, Handler handler) {
            this.method = method;
            this.path = path;
            this.prefix = prefix;
            this.handler = handler;
        }

        boolean matchesPath(String p) {
            return prefix ? p.startsWith(path) : p.equals(path);
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    /**
     * Registers a handler for one method and path. A trailing slash is ignored on both sides;
     * a path ending in "*" matches every path that starts with what comes before the "*".
     */
    public synchronized void on(String method, String path, Handler handler) {
        boolean prefix = path.endsWith("*");
        String p = prefix ? path.substring(0, path.length() - 1) : normalise(path);
        routes.add(new Route(method.toUpperCase(), p, prefix, handler));
        // Exact routes first, then the longest prefix.
        Collections.sort(routes, new Comparator<Route>() {
            @Override
            public int compare(Route a, Route b) {
                if (a.prefix != b.prefix) return a.prefix ? 1 : -1;
                return b.path.length() - a.path.length();
            }
        });
    }

    private static String normalise(String path) {
        if (path.length() > 1 && path.endsWith("/")) return path.substring(0, path.length() - 1);
        return path;
    }

    // ---------------------------------------------------------------------------------------
    // Server life cycle

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;

    private ApiServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        final AtomicInteger n = new AtomicInteger();
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        for (Routes area : areas()) {
            area.register(this);
        }
    }

    /** Starts the server on 127.0.0.1 and the given port (0 = a free port). */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ApiServer server = new ApiServer(http, new State(findDataFile()));
            http.start();
            log("started at " + server.baseUrl() + " with data " + server.state.dataFile);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in on port " + port, e);
        }
    }

    /** The base URL, e.g. "http://127.0.0.1:8090/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    /** Reloads the data file and drops all run state (tickets, codes, changed passwords...). */
    public void reset() {
        state.reload();
        log("reset");
    }

    public State state() {
        return state;
    }

    /**
     * Runs with each request before its answer goes out: a host may hold it there, as a network
     * takes its time. What it throws fails the request as the server's own error would (HTTP 500).
     */
    private volatile Consumer<Call> beforeAnswer = call -> { };

    public void beforeAnswer(Consumer<Call> hook) {
        beforeAnswer = hook;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        final ApiServer server = start(port);
        System.out.println(server.baseUrl());
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            done.countDown();
        }));
        done.await();
    }

    static void log(String line) {
        System.out.println(LOG_PREFIX + line);
    }

    static File findDataFile() {
        String prop = System.getProperty(DATA_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            File f = new File(prop);
            if (!f.isFile()) throw new IllegalStateException("api.stub.data names no file: " + f.getAbsolutePath());
            return f;
        }
        File cwd = new File(System.getProperty("user.dir")).getAbsoluteFile();
        List<File> tried = new ArrayList<File>();
        tried.add(new File(cwd, "stubs/data/api-data.json"));
        if (cwd.getParentFile() != null) tried.add(new File(cwd.getParentFile(), "stubs/data/api-data.json"));
        if (cwd.getName().equals("stubs")) tried.add(new File(cwd, "data/api-data.json"));
        for (File f : tried) {
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("API stand-in data file not found; set -D" + DATA_PROPERTY
                + "=<path>. Tried: " + tried);
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange);
        String query = exchange.getRequestURI().getRawQuery();
        String line = call.method() + " " + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
        try {
            Route found = null;
            boolean pathKnown = false;
            synchronized (this) {
                for (Route r : routes) {
                    if (!r.matchesPath(call.path())) continue;
                    pathKnown = true;
                    if (r.method.equals(call.method())) {
                        found = r;
                        break;
                    }
                }
            }
            if (found != null) {
                found.handler.handle(call);
            } else if (pathKnown) {
                call.send(405, 405, "Method Not Allowed", JsonNull.INSTANCE);
            } else {
                call.send(404, 404, "Not Found", JsonNull.INSTANCE);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            if (!call.sent) {
                call.send(500, 500, "服务器错误: " + e, JsonNull.INSTANCE);
            }
        } finally {
            log(line + " -> " + call.status + (call.answerCode == null ? "" : " code=" + call.answerCode));
            exchange.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // One request

    /** One request and its answer. */
    public static final class Call {
        private final ApiServer server;
        private final HttpExchange exchange;
        private final String path;
        private Map<String, String> query;
        private JsonObject body;
        boolean sent;
        int status;
        Integer answerCode;

        Call(ApiServer server, HttpExchange exchange) {
            this.server = server;
            this.exchange = exchange;
            this.path = normalise(exchange.getRequestURI().getPath());
        }

        public ApiServer server() {
            return server;
        }

        public State state() {
            return server.state;
        }

        public HttpExchange exchange() {
            return exchange;
        }

        public String method() {
            return exchange.getRequestMethod().toUpperCase();
        }

        /** The decoded path, without trailing slash. */
        public String path() {
            return path;
        }

        public Map<String, String> query() {
            if (query == null) {
                query = new LinkedHashMap<String, String>();
                String raw = exchange.getRequestURI().getRawQuery();
                if (raw != null) {
                    for (String part : raw.split("&")) {
                        if (part.isEmpty()) continue;
                        int eq = part.indexOf('=');
                        String k = eq < 0 ? part : part.substring(0, eq);
                        String v = eq < 0 ? "" : part.substring(eq + 1);
                        query.put(decode(k), decode(v));
                    }
                }
            }
            return query;
        }

        public String query(String name) {
            return query().get(name);
        }

        /** The JSON body as an object; an empty object if there is none or it is no JSON object. */
        public JsonObject body() throws IOException {
            if (body == null) {
                byte[] bytes = readAll(exchange.getRequestBody());
                String text = new String(bytes, StandardCharsets.UTF_8).trim();
                body = new JsonObject();
                if (!text.isEmpty()) {
                    try {
                        JsonElement e = GSON.fromJson(text, JsonElement.class);
                        if (e != null && e.isJsonObject()) body = e.getAsJsonObject();
                    } catch (JsonParseException ignored) {
                        // treated as no body
                    }
                }
            }
            return body;
        }

        /** A field of the JSON body as a string (numbers and booleans as their text), else the query parameter. */
        public String param(String name) throws IOException {
            JsonElement e = body().get(name);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
            return query(name);
        }

        /** The ticket from the "cookie: ticket=..." header, or null. */
        public String ticket() {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies == null) return null;
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String p = part.trim();
                    if (p.startsWith("ticket=")) {
                        String t = p.substring("ticket=".length()).trim();
                        return t.isEmpty() ? null : t;
                    }
                }
            }
            return null;
        }

        /** The user of the ticket in the cookie, or null. */
        public State.User user() {
            return server.state.userOfTicket(ticket());
        }

        /** Success with the given data. */
        public void ok(Object data) throws IOException {
            ok("success", data);
        }

        public void ok(String msg, Object data) throws IOException {
            send(200, 0, msg, toJson(data));
        }

        /** A failure: HTTP 200 with a non-zero code and a message. */
        public void fail(String msg) throws IOException {
            fail(CODE_FAIL, msg);
        }

        public void fail(int code, String msg) throws IOException {
            send(200, code, msg, JsonNull.INSTANCE);
        }

        /** HTTP 401 with {"code":401,"msg":"Unauthorized"}. */
        public void unauthorized() throws IOException {
            send(401, 401, "Unauthorized", JsonNull.INSTANCE);
        }

        public void send(int httpStatus, int code, String msg, JsonElement data) throws IOException {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            answer.addProperty("msg", msg);
            answer.add("data", data == null ? JsonNull.INSTANCE : data);
            answerCode = code;
            sendRaw(httpStatus, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }

        public void sendRaw(int httpStatus, String contentType, byte[] bytes) throws IOException {
            if (sent) throw new IllegalStateException("answer already sent");
            server.beforeAnswer.accept(this);
            sent = true;
            status = httpStatus;
            Headers h = exchange.getResponseHeaders();
            h.set("Content-Type", contentType);
            exchange.sendResponseHeaders(httpStatus, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static JsonElement toJson(Object data) {
        if (data == null) return JsonNull.INSTANCE;
        if (data instanceof JsonElement) return (JsonElement) data;
        return GSON.toJsonTree(data);
    }

    /** A small JSON object builder: obj("id", 1, "name", "x"). */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add(String.valueOf(keysAndValues[i]), toJson(keysAndValues[i + 1]));
        }
        return o;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Shared state

    /**
     * The data file plus the run state, shared by all areas. All methods lock this object, so
     * areas that keep their own run state (see extra) should lock it too when they touch it.
     */
    public static final class State {

        /** A user from the data file; the password can change during the run. */
        public static final class User {
            public final int id;
            public final String name;
            public final String username;
            public final String phone;
            /** The user's entry in the data file, for fields other areas need. */
            public final JsonObject raw;
            private String password;

            User(JsonObject raw) {
                this.raw = raw;
                this.id = raw.get("id").getAsInt();
                this.name = str(raw, "name");
                this.username = str(raw, "username");
                this.phone = str(raw, "phone");
                this.password = str(raw, "password");
            }

            /** {id, name, username, phone}. */
            public JsonObject summary() {
                return obj("id", id, "name", name, "username", username, "phone", phone);
            }
        }

        private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

        private static final class Captcha {
            final String code;
            boolean used;

            Captcha(String code) {
                this.code = code;
            }
        }

        private static final class SmsCode {
            final String code;
            final long expiresAt;

            SmsCode(String code, long expiresAt) {
                this.code = code;
                this.expiresAt = expiresAt;
            }
        }

        final File dataFile;
        private final SecureRandom random = new SecureRandom();
        private JsonObject data;
        private final List<User> users = new ArrayList<User>();
        private final Map<String, Integer> tickets = new HashMap<String, Integer>();
        private final Map<String, Captcha> captchas = new HashMap<String, Captcha>();
        private String lastCaptchaKey;
        private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
        private final Map<String, Object> extras = new HashMap<String, Object>();

        State(File dataFile) {
            this.dataFile = dataFile;
            reload();
        }

        /** Reloads the data file and drops all run state. */
        public synchronized void reload() {
            JsonObject loaded;
            try (Reader r = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
                loaded = GSON.fromJson(r, JsonObject.class);
            } catch (IOException | JsonParseException e) {
                throw new IllegalStateException("cannot read " + dataFile, e);
            }
            if (loaded == null) loaded = new JsonObject();
            List<User> loadedUsers = new ArrayList<User>();
            JsonElement us = loaded.get("users");
            if (us != null && us.isJsonArray()) {
                for (JsonElement u : us.getAsJsonArray()) {
                    loadedUsers.add(new User(u.getAsJsonObject()));
                }
            }
            data = loaded;
            users.clear();
            users.addAll(loadedUsers);
            tickets.clear();
            captchas.clear();
            smsCodes.clear();
            extras.clear();
        }

        /** A copy of the whole data file. */
        public synchronized JsonObject data() {
            return data.deepCopy();
        }

        /** A copy of one top-level array of the data file (empty if absent). */
        public synchronized JsonArray dataArray(String key) {
            JsonElement e = data.get(key);
            return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
        }

        /**
         * Run state of an area, kept under a name until the next reset; created by init on first
         * use. Lock the State when touching it.
         */
        @SuppressWarnings("unchecked")
        public synchronized <T> T extra(String name, Supplier<T> init) {
            Object v = extras.get(name);
            if (v == null) {
                v = init.get();
                extras.put(name, v);
            }
            return (T) v;
        }

        // --- users

        public synchronized List<User> users() {
            return new ArrayList<User>(users);
        }

        public synchronized User userById(int id) {
            for (User u : users) if (u.id == id) return u;
            return null;
        }

        public synchronized User userByPhone(String phone) {
            if (phone == null) return null;
            for (User u : users) if (phone.equals(u.phone)) return u;
            return null;
        }

        /** A user by user name or phone. */
        public synchronized User userByLogin(String login) {
            if (login == null) return null;
            for (User u : users) if (login.equals(u.username)) return u;
            return userByPhone(login);
        }

        /** The user with this user name (or phone) and password, or null. */
        public synchronized User login(String login, String password) {
            User u = userByLogin(login);
            return u != null && password != null && password.equals(u.password) ? u : null;
        }

        public synchronized void setPassword(User user, String password) {
            user.password = password;
        }

        // --- tickets

        public synchronized String newTicket(User user) {
            String t = randomHex(16);
            tickets.put(t, user.id);
            return t;
        }

        public synchronized User userOfTicket(String ticket) {
            if (ticket == null) return null;
            Integer id = tickets.get(ticket);
            return id == null ? null : userById(id);
        }

        public synchronized boolean dropTicket(String ticket) {
            return ticket != null && tickets.remove(ticket) != null;
        }

        // --- image captchas

        /** Issues a new image code under a new key, logs it and returns the key. */
        public synchronized String newCaptcha() {
            String key = randomHex(12);
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
            captchas.put(key, new Captcha(code.toString()));
            lastCaptchaKey = key;
            log("image code " + code + " for captcha_key " + key);
            return key;
        }

        /** The code of the image last issued: what a user reads off the newest captcha. */
        public synchronized String lastCaptchaCode() {
            return captchaCode(lastCaptchaKey);
        }

        /** The SMS code waiting for a phone: what the user reads off the phone's message. */
        public synchronized String smsCode(String phone) {
            SmsCode s = smsCodes.get(phone);
            return s == null ? null : s.code;
        }

        /** The code drawn for a key (used or not), or null for an unknown key. */
        public synchronized String captchaCode(String key) {
            Captcha c = key == null ? null : captchas.get(key);
            return c == null ? null : c.code;
        }

        /**
         * Checks an image code (case-insensitive) for its key; the key is used up by any check
         * that presents it, right or wrong.
         */
        public synchronized boolean takeCaptcha(String key, String code) {
            Captcha c = key == null ? null : captchas.get(key);
            if (c == null || c.used) return false;
            c.used = true;
            return code != null && c.code.equalsIgnoreCase(code.trim());
        }

        // --- SMS codes

        /** Issues a 6-digit SMS code for a phone (replacing an earlier one), logs it and returns it. */
        public synchronized String issueSms(String phone, long validMillis) {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis() + validMillis));
            log("SMS code " + code + " for phone " + phone);
            return code;
        }

        /** Checks an SMS code for a phone; a right code is used up, a wrong one is not. */
        public synchronized boolean takeSms(String phone, String code) {
            SmsCode s = phone == null ? null : smsCodes.get(phone);
            if (s == null || code == null) return false;
            if (System.currentTimeMillis() > s.expiresAt) {
                smsCodes.remove(phone);
                return false;
            }
            if (!s.code.equals(code.trim())) return false;
            smsCodes.remove(phone);
            return true;
        }

        // --- helpers

        public String randomHex(int bytes) {
            byte[] b = new byte[bytes];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        }

        static String str(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }
}
