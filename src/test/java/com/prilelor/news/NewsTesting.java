package com.prilelor.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.prilelor.testing.TestUser;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowToast;

/** Support for the news tests: the stand-in server over HTTP, the views on screen. */
final class NewsTesting {
    private NewsTesting() {}

    static JsonObject get(String path, TestUser user) {
        return TestUser.http("GET", path, user == null ? null : user.token, null, null);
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
