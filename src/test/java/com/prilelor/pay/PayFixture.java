package com.prilelor.pay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.constants.Constants;
import com.prilelor.model.dto.UserBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.utils.data.Preferences;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import stub.backend.StandInServer;

/**
 * Setup for the pay tests, straight against the stand-in server (as another device of the same user would):
 * a fresh signed-in user, wallet money through a recharge that the test marks paid, orders on a free machine.
 */
final class PayFixture {
    private PayFixture() {}

    static final class User {
        String id, token;
    }

    static StandInServer server() {
        return AppTestRunner.Backend.server;
    }

    /** One request; query holds "k", "v" pairs; a POST sends them as a JSON body. */
    static JsonObject call(String method, String path, User u, String... query) {
        try {
            StringBuilder q = new StringBuilder();
            JsonObject body = new JsonObject();
            for (int i = 0; i < query.length; i += 2) {
                if (method.equals("POST")) body.addProperty(query[i], query[i + 1]);
                else q.append(q.length() == 0 ? "?" : "&").append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path + q).openConnection();
            c.setRequestMethod(method);
            if (u != null) c.setRequestProperty("token", u.token);
            if (sessionCookie != null) c.setRequestProperty("Cookie", sessionCookie);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = c.getOutputStream()) { os.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            }
            String cookie = c.getHeaderField("Set-Cookie");
            if (cookie != null) sessionCookie = cookie.split(";")[0];
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sessionCookie;

    private static JsonObject ok(JsonObject answer) {
        if (!"1000".equals(answer.get("code").getAsString())) throw new IllegalStateException("server: " + answer);
        return answer;
    }

    /** Registers a new user (image code, SMS code, register) and signs the app in as that user. */
    static User newUser() {
        Random random = new Random();
        String mobile;
        JsonObject sms;
        do {
            mobile = "139" + String.format("%08d", random.nextInt(100_000_000));
            call("GET", "/api/v1/user/imageCode", null);
            String code = server().imageCode(sessionCookie);
            sms = call("GET", "/api/v1/user/newCode", null, "m", mobile, "type", "1", "code", code);
        } while (!"1000".equals(sms.get("code").getAsString()));
        JsonObject reg = ok(call("POST", "/api/v1/user/regist", null,
                "accountName", mobile, "password", "123456", "authCode", sms.get("authCode").getAsString()));
        User u = new User();
        u.id = reg.get("userId").getAsString();
        u.token = reg.get("token").getAsString();
        signIn(u);
        return u;
    }

    /** Fresh Preferences (the static instance outlives each test's Application) with the user signed in. */
    static void signIn(User u) {
        try {
            Field f = Preferences.class.getDeclaredField("prefsInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Preferences p = Preferences.Companion.getInstance();
        p.putString2("token", u.token);
        p.putString2("login_user", u.id);
        UserBean bean = new UserBean();
        bean.id = u.id;
        bean.score = "0";
        p.saveUser(bean);
        Constants.Companion.setCURRENT_USER(bean);
    }

    /** Tops the wallet up with a recharge package, paid by the payment service (test only). */
    static void recharge(User u, String packageId) {
        JsonObject r = ok(call("GET", "/api/v1/user/recharge", u, "userId", u.id, "packageId", packageId, "payType", "1"));
        if (!server().markPaid(r.getAsJsonObject("data").get("rechargeNo").getAsString())) throw new IllegalStateException("recharge not paid");
    }

    static int wallet(User u) {
        return ok(call("GET", "/api/v1/user/wallet", u, "userId", u.id)).get("data").getAsInt();
    }

    /** An online machine of the type that no paid order holds (other tests may hold some). */
    static String freeDevice(User u, int type) {
        for (String id : new String[] {"101", "102", "103", "104", "201", "202", "203"}) {
            JsonObject d = ok(call("GET", "/api/v1/product/" + id, u)).getAsJsonObject("data");
            if (d.get("type").getAsInt() == type && d.get("onOffStatus").getAsInt() == 1 && d.get("washStatus").getAsInt() == 2) return id;
        }
        throw new IllegalStateException("no free machine of type " + type);
    }

    /** A new unpaid order (use now, or a booking) for the machine with its first mode. */
    static JsonObject newOrder(User u, String deviceId, boolean booking) {
        String pkg = ok(call("GET", "/api/v1/product/package", u, "productId", deviceId)).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsString();
        return ok(call("POST", booking ? "/api/v1/order/appointment" : "/api/v1/order", u,
                "userId", u.id, "productId", deviceId, "packageId", pkg)).getAsJsonObject("data");
    }

    static JsonObject order(User u, String id) {
        return ok(call("GET", "/api/v1/order/" + id, u)).getAsJsonObject("data");
    }

    static int status(User u, String id) {
        return order(u, id).get("status").getAsInt();
    }

    /** Lets the server's clock run past every run and booking, so the machines are free for the next test. */
    static void finishRuns(long minutes) {
        server().setClock(() -> System.currentTimeMillis() + minutes * 60_000L);
        server().markPaid("-");   // any call moves the orders on with the clock
        server().setClock(System::currentTimeMillis);
    }
}
