package com.prilelor.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.constants.Constants;
import com.prilelor.utils.app.UpdataUserInfo;
import com.prilelor.utils.data.Preferences;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.robolectric.RuntimeEnvironment;

/** A fresh user of the stand-in server (registered through its endpoints), and the server straight over HTTP. */
public final class TestUser {
    private static final Random RANDOM = new Random();

    public final String mobile, id, token;

    private TestUser(String mobile, String id, String token) {
        this.mobile = mobile;
        this.id = id;
        this.token = token;
    }

    /** A mobile number no test has used (the server's users live as long as the JVM). */
    public static String freshMobile() {
        return String.format("171%08d", RANDOM.nextInt(100_000_000));
    }

    /** An SMS code for type:mobile, asked for as the app does (image code first, in its session); null when refused. */
    public static String askSmsCode(String mobile, String type) {
        String session = http("GET", "/api/v1/user/imageCode", null, null, null).getAsJsonObject("data").get("sessionId").getAsString();
        String image = AppTestRunner.Backend.server.imageCode(session);
        JsonObject a = http("GET", "/api/v1/user/newCode?m=" + mobile + "&type=" + type + "&code=" + image, null, "JSESSIONID=" + session, null);
        return a.has("authCode") ? a.get("authCode").getAsString() : null;
    }

    /** Registers a user (image code, SMS code, register; password 123456) who has verified the given school (null: none). */
    public static TestUser register(String schoolId) {
        return register(schoolId, "123456");
    }

    public static TestUser register(String schoolId, String password) {
        String mobile, sms;
        do {                                       // a number some other test took already is refused: take another
            mobile = freshMobile();
            sms = askSmsCode(mobile, "1");
        } while (sms == null);
        JsonObject r = ok(http("POST", "/api/v1/user/regist?accountName=" + mobile + "&password=" + password + "&authCode=" + sms, null, null, null));
        TestUser u = new TestUser(mobile, r.get("userId").getAsString(), r.get("token").getAsString());
        if (schoolId != null) ok(u.call("POST", "/api/v1/user/profile?modifyName=schoolId&modifyValue=" + schoolId));
        return u;
    }

    /** A user the server holds already (the seed user 13800000001 / 123456), with a new token from a login. */
    public static TestUser existing(String mobile, String password) {
        JsonObject r = ok(http("POST", "/api/v1/user/login?accountName=" + mobile + "&password=" + password, null, null, null));
        return new TestUser(mobile, r.get("userId").getAsString(), r.get("token").getAsString());
    }

    /** Signs in as LoginActivity leaves it: token and id stored, the app's UpdataUserInfo fetching this user's profile into CURRENT_USER. */
    public TestUser logIn() {
        Preferences.Companion.getInstance().putString2("token", token);
        Preferences.Companion.getInstance().putString2("login_user", id);
        new UpdataUserInfo().fetchUserInfo(RuntimeEnvironment.getApplication());
        Ui.until(() -> Constants.Companion.getCURRENT_USER() != null && id.equals(Constants.Companion.getCURRENT_USER().id));   // not a late answer of an earlier test
        return this;
    }

    /** Calls the server as this user (token, userId); query values are encoded here. */
    public JsonObject call(String method, String path) {
        path += (path.contains("?") ? "&" : "?") + "userId=" + id;
        int q = path.indexOf('?');
        StringBuilder url = new StringBuilder(path.substring(0, q + 1));
        try {
            for (String kv : path.substring(q + 1).split("&")) {
                int eq = kv.indexOf('=');
                url.append(kv, 0, eq + 1).append(URLEncoder.encode(kv.substring(eq + 1), "UTF-8")).append('&');
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return http(method, url.toString(), token, null, null);
    }

    /** The answer of a request that must succeed (code 1000); a refusal fails the test. */
    public static JsonObject ok(JsonObject answer) {
        if (!"1000".equals(answer.get("code").getAsString())) throw new IllegalStateException("server: " + answer);
        return answer;
    }

    /** One request to the stand-in server (token and cookie headers when given; json: a POST's body); its JSON answer, of an error status too. */
    public static JsonObject http(String method, String path, String token, String cookie, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.Backend.server.url() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("token", token);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (json != null) c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (json != null || method.equals("POST")) {
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) {
                    if (json != null) o.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
