package com.prilelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.NativeActivity;
import com.prilelor.ui.activity.OnSaleActivity;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad showcase: OnSaleActivity loads each ad format through FusionAdSDK from the stand-in ad server and
 * opens NativeActivity, which shows a native ad. LEGACY graphics: AQuery decodes the native ad's images on its
 * own thread, which aborts the JVM under NATIVE graphics.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AdShowcaseTest {

    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    /** Waits for the ad loader's answer without moving the looper clock (the splash request times out on it). */
    private static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("devlog").stream().anyMatch(l -> message.equals(l.msg));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showcaseLoadsEveryFormatAndOpensTheNativePage() {
        OnSaleActivity a = Robolectric.buildActivity(OnSaleActivity.class,
                new Intent().putExtra("title", "广告展示")).setup().visible().get();
        Ui.until(() -> !text(a, R.id.agreement).isEmpty());
        assertTrue(text(a, R.id.agreement).startsWith("用户协议"));

        a.findViewById(R.id.onsale_show_banner).performClick();
        FrameLayout banner = a.findViewById(R.id.onsale_banner_container);
        settle(() -> banner.getChildCount() == 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap());
        assertTrue(logged("横屏\nonAdShow"));

        a.findViewById(R.id.onsale_show_splash).performClick();
        FrameLayout splash = a.findViewById(R.id.onsale_splash_container);
        settle(() -> splash.getChildCount() == 1);
        assertTrue(logged("开屏\nonAdShow"));
        Ui.pass(6_000);
        assertEquals(0, splash.getChildCount());
        assertTrue(logged("开屏\nonAdClosed"));
        assertFalse(logged("开屏\nonSplashAdLoad"));

        a.findViewById(R.id.onsale_show_native).performClick();
        ViewGroup card = a.findViewById(R.id.native_container);
        settle(() -> text(card, R.id.title).length() > 0);
        assertEquals("信息流广告", text(card, R.id.title));
        assertEquals("烘干机预约上线", text(card, R.id.desc));
        assertTrue(logged("信息流\nonAdShow"));

        a.findViewById(R.id.onsale_show_native_express).performClick();
        FrameLayout express = a.findViewById(R.id.onsale_native_express_container);
        settle(() -> express.getChildCount() == 1);
        ViewGroup expressCard = (ViewGroup) express.getChildAt(0);
        assertEquals("信息流广告", ((TextView) expressCard.getChildAt(1)).getText().toString());

        ShadowDialog.reset();
        a.findViewById(R.id.onsale_show_interstitial).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        interstitial.dismiss();

        ShadowDialog.reset();
        a.findViewById(R.id.onsale_show_reward_video).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(logged("激励视频\nonReward"));
        Ui.pass(5_000);
        assertTrue(logged("激励视频\nonVideoComplete"));
        assertTrue(logged("激励视频\nonReward"));

        a.findViewById(R.id.onsale_jump_native).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NativeActivity.class.getName(), next.getComponent().getClassName());
        NativeActivity n = Robolectric.buildActivity(NativeActivity.class, next).setup().visible().get();
        ViewGroup nativeCard = n.findViewById(R.id.native_container);
        settle(() -> text(nativeCard, R.id.title).length() > 0);
        assertEquals("宿舍好物", text(nativeCard, R.id.title));
        assertEquals("洗衣袋限时特价", text(nativeCard, R.id.desc));
        Ui.until(() -> !text(n, R.id.agreement).isEmpty());
        assertTrue(text(n, R.id.agreement).startsWith("服务条款"));
    }

    @Test
    public void aShownFormatHidesOnTheNextTapAndAReloadReplacesItsAd() {
        OnSaleActivity a = Robolectric.buildActivity(OnSaleActivity.class).setup().visible().get();
        View button = a.findViewById(R.id.onsale_show_banner);
        FrameLayout banner = a.findViewById(R.id.onsale_banner_container);
        button.performClick();
        settle(() -> banner.getChildCount() == 1);
        View first = banner.getChildAt(0);

        button.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        settle(() -> banner.getChildAt(0) != first);
        assertEquals(1, banner.getChildCount());
    }
}
