package com.prilelor.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.AppApplication;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.utils.data.Preferences;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: a clean login state, screens started as the app starts them, the stand-in server. */
abstract class AccountTestBase {
    private static final Random RANDOM = new Random();

    @Before
    public void clearLogin() throws Exception {
        // Preferences keeps the SharedPreferences of an earlier test's application in a static field.
        Field f = Preferences.class.getDeclaredField("prefsInstance");
        f.setAccessible(true);
        f.set(null, null);
        Constants.Companion.setCURRENT_USER(null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Preferences prefs() {
        return Preferences.Companion.getInstance();
    }

    /** A mobile number no test has used (the server's users live as long as the JVM). */
    static String freshMobile() {
        return String.format("171%08d", RANDOM.nextInt(100_000_000));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The screen the app started last, checked to be cls, and brought up with the app's own intent. */
    static <T extends Activity> T next(Class<T> cls) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        return start(cls, i);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // as a finger would: only a shown, enabled view takes the click
        shadowOf((View) a.findViewById(id)).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image code the server drew for the app's session (what the user reads off the picture). */
    static String imageCode() {
        return AppTestRunner.Backend.server.imageCode(AppApplication.Companion.getSESSIONID());
    }

    /** The SMS code the server sent for type:mobile (what the user reads off the phone). */
    @SuppressWarnings("unchecked")
    static String smsCode(String type, String mobile) throws Exception {
        Field f = AppTestRunner.Backend.server.getClass().getDeclaredField("smsCodes");
        f.setAccessible(true);
        synchronized (AppTestRunner.Backend.server) {
            return ((Map<String, String>) f.get(AppTestRunner.Backend.server)).get(type + ":" + mobile);
        }
    }

    /** Logs in on LoginActivity and waits for the answer: the screen closes, or a message or dialog shows. */
    static LoginActivity logIn(String mobile, String password) {
        LoginActivity a = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(a, R.id.mPhoneNum, mobile);
        type(a, R.id.mPwd, password);
        ((CompoundButton) a.findViewById(R.id.login_checkbox)).setChecked(true);
        ShadowToast.reset();
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        click(a, R.id.mLogin);
        Ui.until(() -> a.isFinishing() || prefs().getToken().isEmpty()
                && (ShadowToast.getLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null));
        return a;
    }

    // ---- the stand-in server, straight over HTTP (set-up and checks, not the app) ----

    static JsonObject http(String method, String path, String json, String token) throws Exception {
        return http(method, path, json, "token", token);
    }

    static JsonObject http(String method, String path, String json, String header, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.Backend.server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (value != null) c.setRequestProperty(header, value);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
    }

    /** An SMS code for type:mobile, asked for as the app does (image code first, in its session). */
    static String askSmsCode(String mobile, String type) throws Exception {
        String session = http("GET", "/api/v1/user/imageCode", null, null).getAsJsonObject("data").get("sessionId").getAsString();
        String image = AppTestRunner.Backend.server.imageCode(session);
        return http("GET", "/api/v1/user/newCode?m=" + mobile + "&type=" + type + "&code=" + image, null,
                "Cookie", "JSESSIONID=" + session).get("authCode").getAsString();
    }

    /** A new user registered on the server; returns its mobile number. */
    static String newUser(String password) throws Exception {
        String mobile = freshMobile();
        JsonObject a = http("POST", "/api/v1/user/regist", "{\"accountName\":\"" + mobile + "\",\"password\":\"" + password
                + "\",\"authCode\":\"" + askSmsCode(mobile, "1") + "\"}", null);
        assertEquals("1000", a.get("code").getAsString());
        return mobile;
    }

    /** The server's answer to a login (code "1000" with a token, or the refusal). */
    static JsonObject serverLogin(String mobile, String password) throws Exception {
        return http("POST", "/api/v1/user/login", "{\"accountName\":\"" + mobile + "\",\"password\":\"" + password + "\"}", null);
    }

    /** The user as the server holds it, read with a fresh login. */
    static JsonObject serverUser(String mobile, String password) throws Exception {
        JsonObject login = serverLogin(mobile, password);
        return http("GET", "/api/v1/user/profile?userId=" + login.get("userId").getAsString(), null,
                login.get("token").getAsString()).getAsJsonObject("data");
    }
}
