package com.prilelor.devices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.constants.Constants;
import com.prilelor.model.dto.UserBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.utils.data.Preferences;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the device tests need of the stand-in server besides the app: fresh users, orders put on devices
 * the way another client would (plain HTTP), and devices freed of earlier tests' orders.
 */
final class DevicesBackend {
    private DevicesBackend() {}

    private static final AtomicLong mobiles = new AtomicLong(13_900_000_000L + (System.nanoTime() / 1000) % 90_000_000L);

    /** A user of the server: id and token. */
    static final class User {
        final String id, token;

        User(String id, String token) {
            this.id = id;
            this.token = token;
        }

        /** Signs this user in on the app, as LoginActivity leaves it. */
        User signIn() {
            Preferences.Companion.getInstance().putString2("token", token);
            Preferences.Companion.getInstance().putString2("login_user", id);
            UserBean u = new UserBean();
            u.id = id;
            Constants.Companion.setCURRENT_USER(u);
            return this;
        }
    }

    /** Registers a new user (image code, SMS code, registration) and returns it. */
    static User newUser() {
        String mobile, sms;
        do {                                       // a number some other test took already is refused: take the next
            mobile = String.valueOf(mobiles.incrementAndGet());
            HttpURLConnection c = open("GET", "/api/v1/user/imageCode", null);
            String session = json(c).getAsJsonObject("data").get("sessionId").getAsString();
            String image = AppTestRunner.Backend.server.imageCode(session);
            c = open("GET", "/api/v1/user/newCode?type=1&m=" + mobile + "&code=" + image, null);
            c.setRequestProperty("Cookie", "JSESSIONID=" + session);
            JsonObject a = json(c);
            sms = a.has("authCode") ? a.get("authCode").getAsString() : null;
        } while (sms == null);
        JsonObject r = json(open("POST", "/api/v1/user/regist?accountName=" + mobile + "&password=pw1234&authCode=" + sms, null));
        return new User(r.get("userId").getAsString(), r.get("token").getAsString());
    }

    /** Sets the user's school (as the school verification does). */
    static void setSchool(User u, String schoolId) {
        JsonObject r = json(open("POST", "/api/v1/user/profile?userId=" + u.id + "&modifyName=schoolId&modifyValue=" + schoolId, u.token));
        if (!"1000".equals(r.get("code").getAsString())) throw new AssertionError("school refused: " + r);
    }

    /** Puts an order on a device for the user and pays it: use now runs the device, a booking holds it. Returns the order's id. */
    static String paidOrder(User u, String productId, String packageId, boolean booking) {
        JsonObject r = json(open("POST", "/api/v1/order" + (booking ? "/appointment" : "") + "?userId=" + u.id
                + "&productId=" + productId + "&packageId=" + packageId, u.token));
        if (!"1000".equals(r.get("code").getAsString())) throw new AssertionError("order refused: " + r);
        JsonObject o = r.getAsJsonObject("data");
        if (!AppTestRunner.Backend.server.markPaid(o.get("orderNo").getAsString())) throw new AssertionError("not paid: " + o);
        return o.get("id").getAsString();
    }

    /** The user's orders on the server, newest first (HttpResult data). */
    static com.google.gson.JsonArray orders(User u) {
        return json(open("GET", "/api/v1/order?bigStatus=0&page=1&size=50&userId=" + u.id, u.token)).getAsJsonArray("data");
    }

    /** Ends every open order on the server (earlier tests' too): unpaid ones time out, booked and running ones end. */
    static void freeDevices() {
        long ahead = System.currentTimeMillis() + 7 * 24 * 3600_000L;
        AppTestRunner.Backend.server.setClock(() -> ahead);
        AppTestRunner.Backend.server.markPaid("-");   // moves the orders on with the clock
        AppTestRunner.Backend.server.setClock(System::currentTimeMillis);
    }

    private static HttpURLConnection open(String method, String path, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.Backend.server.url() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("token", token);
            return c;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(HttpURLConnection c) {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
