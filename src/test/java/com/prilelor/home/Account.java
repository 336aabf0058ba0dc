package com.prilelor.home;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.utils.app.UpdataUserInfo;
import com.prilelor.utils.data.Preferences;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.robolectric.RuntimeEnvironment;

/** A fresh user of the stand-in server (registered through its endpoints) and orders of that user. */
final class Account {
    final String userId;
    final String token;

    private static final String[][] WASHERS = {{"101", "11"}, {"102", "11"}, {"104", "11"}, {"201", "11"}, {"103", "21"}, {"202", "21"}};

    private Account(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    /** Registers a new user with the stand-in (image code, SMS code, register) and verifies the given school. */
    static Account register(String schoolId) {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
        String[] cookie = new String[1];
        call("GET", "/api/v1/user/imageCode", null, null, cookie);
        String session = cookie[0].replaceAll(";.*", "");
        String code = AppTestRunner.Backend.server.imageCode(session);
        String sms = call("GET", "/api/v1/user/newCode?type=1&m=" + mobile + "&code=" + code, null, session, null).get("authCode").getAsString();
        JsonObject r = call("POST", "/api/v1/user/regist?accountName=" + mobile + "&password=123456&authCode=" + sms, null, null, null);
        Account a = new Account(r.get("userId").getAsString(), r.get("token").getAsString());
        if (schoolId != null) a.call("POST", "/api/v1/user/profile?modifyName=schoolId&modifyValue=" + schoolId);
        return a;
    }

    /** Logs the user in as LoginActivity does: token and user id stored, then the app's UpdataUserInfo sets the current user. */
    Account logIn() {
        Preferences.Companion.getInstance().putString2("token", token);
        Preferences.Companion.getInstance().putString2("login_user", userId);
        new UpdataUserInfo().fetchUserInfo(RuntimeEnvironment.getApplication());
        Ui.until(() -> Constants.Companion.getCURRENT_USER() != null);
        return this;
    }

    /** An unpaid order (use now, or a booking) on the first washer or dryer that is free; its data. */
    JsonObject order(boolean booking) {
        for (String[] d : WASHERS) {
            JsonObject r = call("POST", "/api/v1/order" + (booking ? "/appointment" : "") + "?productId=" + d[0] + "&packageId=" + d[1]);
            if ("1000".equals(r.get("code").getAsString())) return r.getAsJsonObject("data");
        }
        throw new AssertionError("no free device");
    }

    /** An order paid as the pay service would: use now runs the machine, a booking holds it. */
    JsonObject paidOrder(boolean booking) {
        JsonObject o = order(booking);
        if (!AppTestRunner.Backend.server.markPaid(o.get("orderNo").getAsString())) throw new AssertionError("not paid");
        return o;
    }

    JsonObject call(String method, String path) {
        return call(method, path + (path.contains("?") ? "&" : "?") + "userId=" + userId, token, null, null);
    }

    private static JsonObject call(String method, String path, String token, String session, String[] cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.Backend.server.url() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("token", token);
            if (session != null) c.setRequestProperty("Cookie", session);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.getOutputStream().close();
            }
            try (InputStream in = c.getInputStream()) {
                if (cookie != null) cookie[0] = c.getHeaderField("Set-Cookie");
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
