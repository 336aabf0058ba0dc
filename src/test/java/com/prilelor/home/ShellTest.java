/*
 * Drives Main2Activity under Robolectric from the state Fixtures.reset leaves, and checks its
 * behaviour through views, the shared Preferences instance and the shadowed application. The main
 * test follows one launch that carries a notification bundle. That launch opens an order detail
 * page, then the test switches tabs found by fragment tag, reads the ad slot values written to
 * Preferences, accepts the upgrade dialog and its download, and presses back twice to exit. The
 * other two tests check the vertical order of content, banner and bottom bar, and which ad slot
 * keys are filled or emptied after start-up. Asynchronous work is waited for with Ui.until and
 * Ui.pass.
 */
package com.prilelor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.MOrderDetailsActivity;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.ui.fragment.IndexFragment;
import com.prilelor.ui.fragment.MineFragment;
import com.prilelor.utils.data.Preferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main2Activity: tabs, bars, ad configuration, upgrade check, notification extra, double back. */
@RunWith(AppTestRunner.class)
public class ShellTest {

    private Preferences prefs;

    @Before
    public void guest() throws Exception {
        // Runs before getInstance below, so the preferences read in the tests start from the reset
        // state.
        Fixtures.reset();
        prefs = Preferences.Companion.getInstance();
    }

    /**
     * Tabs are found by a tag equal to the fragment's fully qualified class name. If the activity
     * uses any other tag this returns null, and the isVisible calls below throw.
     */
    private static Fragment tab(FragmentManager fm, Class<?> c) {
        return fm.findFragmentByTag(c.getName());
    }

    @Test
    public void mainShell() {
        Bundle extra = new Bundle();
        extra.putString("mOrderId", "4711");
        // The order id is nested in a Bundle under notification_key rather than put on the intent
        // directly. Setup alone must unwrap it and start the detail page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("notification_key", extra);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();

        // Read from the application's shadow, so this is the first activity started since setup,
        // before any tab is touched.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4711", detail.getStringExtra("mOrderId"));

        // Index shows first. Switching to Mine hides Index, and switching back leaves Mine hidden
        // rather than removed, since its tag still finds it.
        assertTrue(tab(fm, IndexFragment.class).isVisible());
        main.findViewById(R.id.home_tab_mine).performClick();
        // Gives the click's fragment transaction time to take effect before visibility is checked.
        Ui.pass(100);
        assertTrue(tab(fm, MineFragment.class).isVisible());
        assertFalse(tab(fm, IndexFragment.class).isVisible());
        main.findViewById(R.id.home_tab_index).performClick();
        Ui.pass(100);
        assertTrue(tab(fm, IndexFragment.class).isVisible());
        assertTrue(tab(fm, MineFragment.class).isHidden());

        // the seed's configuration fills the slots; its upgrade (3.1.8, code 318) is newer than 1.0
        Ui.until(() -> "11265".equals(prefs.getString2("SSP_INDEX_SPLASH", "")));
        // Checked without waiting: once the splash slot is filled, the header slot from the same
        // configuration must already be set.
        assertEquals("11262", prefs.getString2("SSP_INDEX_HOME_HEADER_IMAGE", ""));
        // Waits for a dialog that is also showing, not merely the latest one created.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) upgrade).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 更新
        // Peek rather than get, so polling leaves the intent in place for the type check that
        // follows.
        Ui.until(() -> shadowOf(main).peekNextStartedActivity() != null);   // downloaded: the installer opens
        // The started intent carries the APK package MIME type, which is what marks it as an
        // install request.
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Time is advanced before the first press. The two presses below come with no pass between
        // them, so they fall inside one exit window.
        Ui.pass(1200);
        // The first press is consumed and only shows the toast; the activity keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press, with no time passed, finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theContentStaysAboveWhicheverBarShows() {
        // visible() attaches the window so views get real positions for getLocationInWindow.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().visible().get();
        View content = main.findViewById(R.id.framelayout), banner = main.findViewById(R.id.main2_banner);
        banner.setVisibility(View.VISIBLE);                  // the Home tab's banner ad
        main.switchBottomBar(true);                          // as the discovery-button ad does
        Ui.pass(100);
        View bar = main.findViewById(R.id.bottomBar1);
        // A zero content height would let the ordering below hold trivially, so it is ruled out
        // first.
        assertTrue(bar.isShown() && content.getHeight() > 0);
        // Top to bottom: the content ends at or above the banner, and the banner ends at or above
        // the bar. Touching edges pass because the comparisons use <=. For example, content at 0
        // with height 1500 and a banner at 1500 with height 150 need the bar's top at 1650 or
        // lower.
        assertTrue(top(content) + content.getHeight() <= top(banner) && top(banner) + banner.getHeight() <= top(bar));
    }

    /**
     * Returns the window-space y coordinate; index 1 of the array getLocationInWindow fills is the
     * vertical offset.
     */
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void adConfigurationGoesIntoTheAndroidSlots() {
        // Pre-filled so the test can tell that slots missing from the configuration are actively
        // emptied, not just left unset.
        prefs.putString2("SSP_INDEX_HOME_BOTTOM", "stale");
        prefs.putString2("SSP_INDEX_CURRENT_USE", "stale");
        Robolectric.buildActivity(Main2Activity.class).setup();
        // TYPE_5 and SSP_INDEX_ORDER_DETAIL are awaited one after the other, so the checks below
        // run only once both have been written.
        Ui.until(() -> prefs.getBoolean("TYPE_5", false));
        Ui.until(() -> "11273".equals(prefs.getString2("SSP_INDEX_ORDER_DETAIL", "")));
        assertEquals("11265", prefs.getString2("SSP_INDEX_SPLASH", ""));          // not the iOS entry 11300
        assertTrue(prefs.getBoolean("TYPE_1", false));
        assertEquals("11270", prefs.getString2("SSP_INDEX_FAXIAN_BANNER", ""));
        assertEquals("13382", prefs.getString2("SSP_PAY_SUCCESS", ""));
        assertTrue(prefs.getBoolean("TYPE_6", false));
        // Each key the configuration does not mention reads back empty. That covers the two seeded
        // with stale values and one that was never set.
        assertEquals("", prefs.getString2("SSP_INDEX_HOME_BOTTOM", ""));         // positions not configured are cleared
        assertEquals("", prefs.getString2("SSP_INDEX_CURRENT_USE", ""));
        assertEquals("", prefs.getString2("SSP_INDEX_HOME_DISCOVERY_BUTTON", ""));
    }
}
