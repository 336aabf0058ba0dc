/*
 * Walks the ad showcase through each format button and then on to the native page, checking every
 * ad by the view it adds to its container, the dialog it shows or the line it writes under the
 * devlog log tag. The small helpers read TextView text, either across a whole activity or within
 * one view's subtree, and search the captured log, while Ui.until waits out each asynchronous ad
 * load. The second test checks the toggle each button keeps: a second tap hides its container and
 * a third shows it again with a new ad view.
 */
package com.prilelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.NativeActivity;
import com.prilelor.ui.activity.OnSaleActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad showcase: OnSaleActivity loads each ad format through FusionAdSDK (its stand-in answers with placeholder
 * ads) and opens NativeActivity, which shows a native ad.
 */
@RunWith(AppTestRunner.class)
public class AdShowcaseTest {

    /**
     * The log is cleared before each test so that lines written by an earlier test cannot satisfy
     * logged.
     */
    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    private static boolean logged(String message) {
        // The match is on the whole message, so a format's label and its callback name must arrive
        // together in one log line, joined by a newline.
        return ShadowLog.getLogsForTag("devlog").stream().anyMatch(l -> message.equals(l.msg));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This overload looks the id up only inside the given view, which is how the title is read
     * from the native card's own subtree.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showcaseLoadsEveryFormatAndOpensTheNativePage() {
        OnSaleActivity a = Robolectric.buildActivity(OnSaleActivity.class,
                new Intent().putExtra("title", "广告展示")).setup().visible().get();
        // The agreement text fills in after setup, so the test waits for it to be non-empty before
        // checking its prefix.
        Ui.until(() -> !text(a, R.id.agreement).isEmpty());
        assertTrue(text(a, R.id.agreement).startsWith("用户协议"));

        a.findViewById(R.id.onsale_show_banner).performClick();
        FrameLayout banner = a.findViewById(R.id.onsale_banner_container);
        // The wait is for exactly one child, so a second ad added alongside the first would keep
        // it waiting.
        Ui.until(() -> banner.getChildCount() == 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(logged("横屏\nonAdShow"));

        a.findViewById(R.id.onsale_show_splash).performClick();
        FrameLayout splash = a.findViewById(R.id.onsale_splash_container);
        Ui.until(() -> splash.getChildCount() == 1);
        assertTrue(logged("开屏\nonAdShow"));

        a.findViewById(R.id.onsale_show_native).performClick();
        ViewGroup card = a.findViewById(R.id.native_container);
        // The native card is filled in place rather than added as a child, so the wait is on its
        // title text instead of a child count.
        Ui.until(() -> text(card, R.id.title).length() > 0);
        assertTrue(logged("信息流\nonAdShow"));

        a.findViewById(R.id.onsale_show_native_express).performClick();
        FrameLayout express = a.findViewById(R.id.onsale_native_express_container);
        Ui.until(() -> express.getChildCount() == 1);

        // The reset clears the latest dialog, so the wait below can only end on the dialog this
        // tap opens.
        ShadowDialog.reset();
        a.findViewById(R.id.onsale_show_interstitial).performClick();
        Ui.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        interstitial.dismiss();

        ShadowDialog.reset();
        a.findViewById(R.id.onsale_show_reward_video).performClick();
        Ui.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Both reward-video callbacks have already been logged by the time its dialog is found
        // showing.
        assertTrue(logged("激励视频\nonVideoComplete"));
        assertTrue(logged("激励视频\nonReward"));

        a.findViewById(R.id.onsale_jump_native).performClick();
        // performClick only records the intent; the next screen is built by hand from that same
        // intent so it gets the extras the app passed.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NativeActivity.class.getName(), next.getComponent().getClassName());
        NativeActivity n = Robolectric.buildActivity(NativeActivity.class, next).setup().visible().get();
        ViewGroup nativeCard = n.findViewById(R.id.native_container);
        Ui.until(() -> text(nativeCard, R.id.title).length() > 0);
        Ui.until(() -> !text(n, R.id.agreement).isEmpty());
        assertTrue(text(n, R.id.agreement).startsWith("服务条款"));
    }

    @Test
    public void aShownFormatHidesOnTheNextTapAndAReloadReplacesItsAd() {
        // Built with no extras, so the banner toggle is checked without a title.
        OnSaleActivity a = Robolectric.buildActivity(OnSaleActivity.class).setup().visible().get();
        View button = a.findViewById(R.id.onsale_show_banner);
        FrameLayout banner = a.findViewById(R.id.onsale_banner_container);
        button.performClick();
        Ui.until(() -> banner.getChildCount() == 1);
        // The first ad view is kept so the reload can be recognised by identity rather than by
        // count.
        View first = banner.getChildAt(0);

        button.performClick();
        // Hiding happens on the tap itself, so it is asserted at once with no wait.
        assertEquals(View.GONE, banner.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The wait ends on a different child object, and the count of one that follows shows the
        // new ad replaced the old one rather than being added after it.
        Ui.until(() -> banner.getChildAt(0) != first);
        assertEquals(1, banner.getChildCount());
    }
}
