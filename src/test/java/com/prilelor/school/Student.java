package com.prilelor.school;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.utils.app.UpdataUserInfo;
import com.prilelor.utils.data.Preferences;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A fresh user of the stand-in server, and what the school tests look at on screen. */
final class Student {
    final String id, token;

    private Student(String id, String token) {
        this.id = id;
        this.token = token;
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

    /** Registers a user (image code, SMS code, register) who has verified the given school (null: none). */
    static Student register(String schoolId) {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
        String[] cookie = new String[1];
        http("GET", "/api/v1/user/imageCode", null, null, cookie);
        String session = cookie[0].replaceAll(";.*", "");
        String code = AppTestRunner.Backend.server.imageCode(session);
        String sms = http("GET", "/api/v1/user/newCode?type=1&m=" + mobile + "&code=" + code, null, session, null).get("authCode").getAsString();
        JsonObject r = http("POST", "/api/v1/user/regist?accountName=" + mobile + "&password=123456&authCode=" + sms, null, null, null);
        Student s = new Student(r.get("userId").getAsString(), r.get("token").getAsString());
        if (schoolId != null) s.call("POST", "/api/v1/user/profile?modifyName=schoolId&modifyValue=" + schoolId);
        return s;
    }

    /** Signs in as LoginActivity leaves it: token and id stored, the profile fetched into CURRENT_USER. */
    Student logIn() {
        Preferences.Companion.getInstance().putString2("token", token);
        Preferences.Companion.getInstance().putString2("login_user", id);
        new UpdataUserInfo().fetchUserInfo(RuntimeEnvironment.getApplication());
        Ui.until(() -> Constants.Companion.getCURRENT_USER() != null);
        return this;
    }

    /** Calls the server as this user (token, userId); query values are encoded here. */
    JsonObject call(String method, String path) {
        return http(method, path + (path.contains("?") ? "&" : "?") + "userId=" + id, token, null, null);
    }

    JsonObject profile() {
        return call("GET", "/api/v1/user/profile").getAsJsonObject("data");
    }

    /** A wall post of this user at the school, answered with its id. */
    String post(String schoolId, String content) {
        call("POST", "/api/v1/comment/editComment?sendId=" + id + "&schoolId=" + schoolId + "&content=" + content);
        return wallPost(this, schoolId, content).get("id").getAsString();
    }

    /** The wall post with the content as the viewer sees it, or null. */
    static JsonObject wallPost(Student viewer, String schoolId, String content) {
        JsonArray all = viewer.call("GET", "/api/v1/comment?schoolId=" + schoolId + "&page=1&size=100").getAsJsonArray("data");
        for (JsonElement e : all) if (e.getAsJsonObject().get("content").getAsString().equals(content)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject http(String method, String path, String token, String session, String[] cookie) {
        try {
            int q = path.indexOf('?');
            StringBuilder url = new StringBuilder(q < 0 ? path : path.substring(0, q + 1));
            if (q >= 0)
                for (String kv : path.substring(q + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    url.append(kv, 0, eq + 1).append(URLEncoder.encode(kv.substring(eq + 1), "UTF-8")).append('&');
                }
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.Backend.server.url() + url).openConnection();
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

    // ---- on screen ----

    /** Lays the view out 1080 x 6000 px so that lists bind their rows. */
    static <V extends View> V layout(V v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    /** The texts of the visible TextViews under v (laid out first), in tree order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(layout(v), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    /** The list row (a child of a RecyclerView or list under v) showing the text, or null. */
    static View row(View v, String text) {
        return rowIn(layout(v), text);
    }

    private static View rowIn(View v, String text) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean list = g instanceof androidx.recyclerview.widget.RecyclerView || g instanceof android.widget.AbsListView;
            for (int k = 0; k < g.getChildCount(); k++) {
                View c = g.getChildAt(k);
                if (list && c.getVisibility() == View.VISIBLE) {
                    List<String> t = new ArrayList<>();
                    collect(c, t);
                    if (t.contains(text)) return c;
                }
                View r = rowIn(c, text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** All views of the class under v. */
    static <T> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) out.addAll(all(((ViewGroup) v).getChildAt(k), type));
        return out;
    }

    /** Clicks the first visible TextView under v showing the text; false when there is none. */
    static boolean clickText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (clickText(((ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static <A extends android.app.Activity> A open(Class<A> screen, android.content.Intent intent) {
        return org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(android.app.Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /** Picks a small PNG picture: permissions granted, the "add" cell clicked, the picker answering with its path. */
    static void pickPicture(android.app.Activity a, Runnable clickAdd, String name) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        clickAdd.run();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, -1, new android.content.Intent().putStringArrayListExtra("select_result", paths));
    }
}
