/*
 * Stand-in for the app's REST back end, which cannot be had here: the account area
 * (bizaccount/net/AccountService.kt) — image captcha, password and SMS-code login, user detail,
 * SMS codes, setting a new password and logout. Everything is computed from the data file's
 * users and the run state in ApiServer.State.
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
import java.util.Random;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

final class AccountRoutes implements ApiServer.Routes {

    static final String MSG_BAD_CAPTCHA = "图形验证码错误";
    static final String MSG_BAD_LOGIN = "用户名或密码错误";
    static final String MSG_BAD_SMS = "验证码错误";
    static final String MSG_UNKNOWN_PHONE = "该手机号未注册";
    static final String MSG_BAD_PHONE = "手机号格式错误";
    static final String MSG_NO_PASSWORD = "新密码不能为空";

    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    private static final String CAPTCHA_PATH = "/captcha/";

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/auth_service/api/captcha/", this::captcha);
        server.on("GET", CAPTCHA_PATH + "*", this::captchaImage);
        server.on("GET", "/api/risk-api/v1/user_detail", this::userDetail);
        server.on("POST", "/api/risk-api/auth/login_with_captcha", this::loginWithCaptcha);
        server.on("POST", "/auth_service/api/verify_code/", this::sendVerifyCode);
        server.on("POST", "/api/risk-api/auth/login_by_verify_code", this::loginByVerifyCode);
        server.on("PUT", "/auth_service/api/account/", this::setPassword);
        server.on("POST", "/auth_service/api/logout/", this::logout);
    }

    /** GET captcha → {captcha_key, captcha_img}; the image URL is served by captchaImage. */
    private void captcha(ApiServer.Call call) throws IOException {
        String key = call.state().newCaptcha();
        call.ok(ApiServer.obj("captcha_key", key, "captcha_img", base(call) + CAPTCHA_PATH.substring(1) + key + ".png"));
    }

    /** GET /captcha/<key>.png → the image of that key's code. */
    private void captchaImage(ApiServer.Call call) throws IOException {
        String name = call.path().substring(CAPTCHA_PATH.length());
        String key = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        String code = call.state().captchaCode(key);
        if (code == null) {
            call.send(404, 404, "Not Found", null);
            return;
        }
        call.sendRaw(200, "image/png", drawCode(code));
    }

    /** GET user_detail → {id, name, username, phone} of the cookie's ticket; else HTTP 401. */
    private void userDetail(ApiServer.Call call) throws IOException {
        ApiServer.State.User user = call.user();
        if (user == null) {
            call.unauthorized();
            return;
        }
        call.ok(user.summary());
    }

    /** POST {username, password, captcha, captcha_key} → {ticket, account}. */
    private void loginWithCaptcha(ApiServer.Call call) throws IOException {
        ApiServer.State state = call.state();
        if (!state.takeCaptcha(call.param("captcha_key"), call.param("captcha"))) {
            call.fail(MSG_BAD_CAPTCHA);
            return;
        }
        ApiServer.State.User user = state.login(call.param("username"), call.param("password"));
        if (user == null) {
            call.fail(MSG_BAD_LOGIN);
            return;
        }
        call.ok(ticketFor(state, user));
    }

    /**
     * POST {phone, captcha, captcha_key, timeout (minutes, default 5), platform} → issues an SMS
     * code for a registered phone. Both callers (code login, finding the password) need a user.
     */
    private void sendVerifyCode(ApiServer.Call call) throws IOException {
        ApiServer.State state = call.state();
        if (!state.takeCaptcha(call.param("captcha_key"), call.param("captcha"))) {
            call.fail(MSG_BAD_CAPTCHA);
            return;
        }
        String phone = call.param("phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            call.fail(MSG_BAD_PHONE);
            return;
        }
        if (state.userByPhone(phone) == null) {
            call.fail(MSG_UNKNOWN_PHONE);
            return;
        }
        long minutes = 5;
        try {
            String t = call.param("timeout");
            if (t != null) minutes = Math.max(1, (long) Double.parseDouble(t));
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        state.issueSms(phone, minutes * 60_000L);
        call.ok("验证码发送成功", new JsonObject());
    }

    /** POST {phone, verify_code} → {ticket, account}. */
    private void loginByVerifyCode(ApiServer.Call call) throws IOException {
        ApiServer.State state = call.state();
        String phone = call.param("phone");
        ApiServer.State.User user = state.userByPhone(phone);
        if (user == null) {
            call.fail(MSG_UNKNOWN_PHONE);
            return;
        }
        if (!state.takeSms(phone, call.param("verify_code"))) {
            call.fail(MSG_BAD_SMS);
            return;
        }
        call.ok(ticketFor(state, user));
    }

    /**
     * PUT {password} → sets the password of the cookie's ticket user (the app sends only
     * "password", after logging in by SMS code). Without a known ticket, {phone, verify_code} in
     * the body name the user instead; with neither, HTTP 401.
     */
    private void setPassword(ApiServer.Call call) throws IOException {
        ApiServer.State state = call.state();
        ApiServer.State.User user = call.user();
        if (user == null && call.param("phone") != null && call.param("verify_code") != null) {
            String phone = call.param("phone");
            user = state.userByPhone(phone);
            if (user == null) {
                call.fail(MSG_UNKNOWN_PHONE);
                return;
            }
            if (!state.takeSms(phone, call.param("verify_code"))) {
                call.fail(MSG_BAD_SMS);
                return;
            }
        }
        if (user == null) {
            call.unauthorized();
            return;
        }
        String password = call.param("password");
        if (password == null || password.isEmpty()) {
            call.fail(MSG_NO_PASSWORD);
            return;
        }
        state.setPassword(user, password);
        ApiServer.log("password of " + user.username + " set");
        call.ok("修改成功", null); // an operation without a result: no data
    }

    /** POST logout → drops the cookie's ticket; success either way. */
    private void logout(ApiServer.Call call) throws IOException {
        call.state().dropTicket(call.ticket());
        call.ok(new JsonObject());
    }

    // -------------------------------------------------------------------------------------

    private static JsonObject ticketFor(ApiServer.State state, ApiServer.State.User user) {
        return ApiServer.obj("ticket", state.newTicket(user), "account", user.summary());
    }

    /** The base URL as the client addressed it (its Host header), else the server's own. */
    private static String base(ApiServer.Call call) {
        String host = call.exchange().getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? call.server().baseUrl() : "http://" + host + "/";
    }

    static byte[] drawCode(String code) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int w = 100, h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            Random r = new Random();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(235, 240, 245));
            g.fillRect(0, 0, w, h);
            g.setStroke(new BasicStroke(1f));
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(150 + r.nextInt(80), 150 + r.nextInt(80), 150 + r.nextInt(80)));
                g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
            }
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
            for (int i = 0; i < code.length(); i++) {
                g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
                g.drawString(String.valueOf(code.charAt(i)), 10 + i * 22, 28 + r.nextInt(6) - 3);
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
