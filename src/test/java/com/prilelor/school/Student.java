package com.prilelor.school;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilelor.testing.TestUser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the school tests ask of the stand-in server and look at on screen. */
final class Student {
    private Student() {}

    static JsonObject profile(TestUser user) {
        return user.call("GET", "/api/v1/user/profile").getAsJsonObject("data");
    }

    /** A wall post of this user at the school, answered with its id. */
    static String post(TestUser user, String schoolId, String content) {
        user.call("POST", "/api/v1/comment/editComment?sendId=" + user.id + "&schoolId=" + schoolId + "&content=" + content);
        return wallPost(user, schoolId, content).get("id").getAsString();
    }

    /** The wall post with the content as the viewer sees it, or null. */
    static JsonObject wallPost(TestUser viewer, String schoolId, String content) {
        JsonArray all = viewer.call("GET", "/api/v1/comment?schoolId=" + schoolId + "&page=1&size=100").getAsJsonArray("data");
        for (JsonElement e : all) if (e.getAsJsonObject().get("content").getAsString().equals(content)) return e.getAsJsonObject();
        return null;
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
