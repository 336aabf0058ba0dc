/*
 * Follows the app start from SplashActivity. On a fresh install it shows a privacy dialog;
 * agreeing stores consent, runs the app's init and after a wait goes to a three-page welcome guide
 * whose last page enters the main screen. A later start skips the dialog and the guide. Refusing
 * stores nothing, initialises nothing and closes the splash screen.
 */
package com.prilelor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import androidx.viewpager.widget.ViewPager;
import com.prilelor.AppApplication;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AgreementActivity;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.ui.activity.SplashActivity;
import com.prilelor.ui.activity.WelcomeGuideActivity;
import com.prilelor.utils.data.Preferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: privacy dialog of a fresh install, the welcome guide of a new version, the second start. */
@RunWith(AppTestRunner.class)
public class StartTest {

    private Application app;
    private Preferences prefs;

    @Before
    public void freshInstall() throws Exception {
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = Preferences.Companion.getInstance();
        // Emptied so that a non-empty User_Agent later shows that the app's init ran, and an empty
        // one that it did not.
        AppApplication.Companion.setUser_Agent("");
    }

    /**
     * Takes the next intent that any activity started through the application, so each call
     * consumes one start.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void agreeOnFirstStartLeadsThroughTheGuideAndTheDialogDoesNotShowAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tvView).performClick();
        Intent link = next();
        assertEquals(AgreementActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(4, link.getIntExtra("type", 0));

        dialog.findViewById(R.id.tip_policy_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean(Constants.Companion.getHAS_Agree(), false));
        assertFalse(AppApplication.Companion.getUser_Agent().isEmpty());   // AppApplication.init ran
        // Agreeing does not move on at once; the splash screen starts the next screen only after
        // its wait ends.
        assertNull(next());                                                // not before the wait
        Ui.until(splash::isFinishing);
        assertEquals(WelcomeGuideActivity.class.getName(), next().getComponent().getClassName());

        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.fullscreen_content);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 2 is the last of the three; the pager keeps only the pages near the current one as
        // children, so the scan looks for the one visible enter button.
        pager.setCurrentItem(2);
        Ui.pass(500);
        Button enter = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button b = pager.getChildAt(i).findViewById(R.id.enter);
            if (b.getVisibility() == View.VISIBLE) enter = b;   // only the last page shows it
        }
        enter.performClick();
        // The "openApp1.0" flag records that the guide was completed, which is why a later start
        // goes straight to Main2Activity.
        assertTrue(prefs.getBoolean("openApp1.0", false));
        assertEquals(Main2Activity.class.getName(), next().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // second start: no dialog, straight on to the main screen after the wait
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog is still the one from the first start, so no new dialog appeared.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        Ui.until(again::isFinishing);
        assertEquals(Main2Activity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void refusingStoresNoPermissionAndCloses() {
        // Stored as true first, and read back below with true as the default, so the test passes
        // only if refusing actively writes false.
        prefs.putBoolean2(Constants.Companion.getHAS_PERMISSION(), true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tip_policy_refuse).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean(Constants.Companion.getHAS_PERMISSION(), true));
        assertFalse(prefs.getBoolean(Constants.Companion.getHAS_Agree(), false));
        assertTrue(splash.isFinishing());
        assertTrue(AppApplication.Companion.getUser_Agent().isEmpty());    // nothing initialised
        assertNull(next());
    }
}
