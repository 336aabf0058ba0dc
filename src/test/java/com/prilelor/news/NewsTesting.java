package com.prilelor.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.utils.app.UpdataUserInfo;
import com.prilelor.utils.data.Preferences;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Support for the news tests: the stand-in server over HTTP, a fresh signed-in user, the views on screen. */
final class NewsTesting {
    private NewsTesting() {}

    /** A user of the stand-in server. */
    static final class User {
        final String mobile, token, id;

        User(String mobile, String token, String id) {
            this.mobile = mobile;
            this.token = token;
            this.id = id;
        }
    }

    /** No signed-in user, empty settings (the static Preferences would keep the last test's context). */
    static void reset() throws Exception {
        java.lang.reflect.Field f = Preferences.class.getDeclaredField("prefsInstance");
        f.setAccessible(true);
        f.set(null, null);
        Constants.Companion.setCURRENT_USER(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("nebula", Context.MODE_PRIVATE).edit().clear().commit();
        ShadowToast.reset();
    }

    /** Calls the stand-in server as the app would (token header), answering its JSON. */
    static JsonObject call(String method, String path, String token, String cookie, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.Backend.server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            JsonObject answer = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            String session = c.getHeaderField("Set-Cookie");
            if (session != null) answer.addProperty("cookie", session.split(";")[0]);
            return answer;
        }
    }

    static JsonObject get(String path, User user) throws IOException {
        return call("GET", path, user == null ? null : user.token, null, null);
    }

    /** Registers a new user (image code, SMS code, register) so that the test's marks are its own. */
    static User newUser() throws IOException {
        String mobile = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        JsonObject image = call("GET", "/api/v1/user/imageCode", null, null, null);
        String cookie = image.get("cookie").getAsString();
        String code = AppTestRunner.Backend.server.imageCode(cookie);
        JsonObject sms = call("GET", "/api/v1/user/newCode?type=1&m=" + mobile + "&code=" + code, null, cookie, null);
        JsonObject reg = call("POST", "/api/v1/user/regist", null, null,
                "{\"accountName\":\"" + mobile + "\",\"password\":\"123456\",\"authCode\":\"" + sms.get("authCode").getAsString() + "\"}");
        return new User(mobile, reg.get("token").getAsString(), reg.get("userId").getAsString());
    }

    /** Signs the user in as LoginActivity leaves it: token and id stored, the profile fetched into CURRENT_USER. */
    static User signIn(User user) {
        Preferences.Companion.getInstance().putString2("token", user.token);
        Preferences.Companion.getInstance().putString2("login_user", user.id);
        new UpdataUserInfo().fetchUserInfo(RuntimeEnvironment.getApplication());
        Ui.until(() -> Constants.Companion.getCURRENT_USER() != null);
        return user;
    }

    /** Lays the view out 1080 x 6000 px so that lists bind their rows. */
    static <V extends View> V layout(V v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    /** The texts of all TextViews under v, in tree order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    /** The first view of the class under v (depth first), or null. */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T t = find(((ViewGroup) v).getChildAt(k), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Clicks the first TextView under v showing the text; false when there is none. */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
                if (clickText(((ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
