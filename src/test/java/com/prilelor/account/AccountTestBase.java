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
import com.prilelor.AppApplication;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.utils.data.Preferences;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: a clean login state, screens started as the app starts them, the stand-in server. */
abstract class AccountTestBase {
    @Before
    public void clearLogin() {
        Fixtures.reset();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Preferences prefs() {
        return Preferences.Companion.getInstance();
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

    /** The server's answer to a login (code "1000" with a token, or the refusal). */
    static JsonObject serverLogin(String mobile, String password) {
        return TestUser.http("POST", "/api/v1/user/login", null, null, "{\"accountName\":\"" + mobile + "\",\"password\":\"" + password + "\"}");
    }

    /** The user as the server holds it, read with a fresh login. */
    static JsonObject serverUser(String mobile, String password) {
        JsonObject login = serverLogin(mobile, password);
        return TestUser.http("GET", "/api/v1/user/profile?userId=" + login.get("userId").getAsString(), login.get("token").getAsString(), null, null)
                .getAsJsonObject("data");
    }
}
