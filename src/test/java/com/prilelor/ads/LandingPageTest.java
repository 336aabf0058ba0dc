/*
 * Checks the landing page an ad opens: the URL handed over in the landUrl extra is loaded into the
 * page's WebView, the title bar sits in the root layout with the progress bar placed just below
 * it, and both back paths close the page. The system back key first steps back through the
 * WebView's history and finishes the page only once that history gives it nowhere to go.
 */
package com.prilelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dralarix.adxsdk.activity.LandingPageActivity;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.NativeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * An ad's landing page: a tap on the native ad opens LandingPageActivity, which loads the ad's address under its
 * title bar and progress bar.
 */
@RunWith(AppTestRunner.class)
public class LandingPageTest {

    @Test
    public void tappedAdOpensItsLandingPage() {
        NativeActivity n = Robolectric.buildActivity(NativeActivity.class,
                new Intent().putExtra("type", 2).putExtra("title", "信息流展示")).setup().visible().get();
        ViewGroup card = n.findViewById(R.id.native_container);
        TextView title = card.findViewById(R.id.title);
        // The card is tapped only after its title has loaded, since it is the loaded ad that
        // starts the landing page.
        Ui.until(() -> title.length() > 0);
        card.performClick();
        Intent next = shadowOf(n).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), next.getComponent().getClassName());
        // The address travels in the landUrl extra and must be exactly what the WebView loads.
        String landUrl = next.getStringExtra("landUrl");

        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, next).setup().visible().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(landUrl, web.getLastLoadedUrl());
        assertSame(page.rootLayout, page.titleBar.getParent());
        // The progress bar's top margin equals the title bar height, so the bar starts right below
        // the title.
        assertEquals(page.titleBarHeight, page.progressViewParams.topMargin);

        page.onBackClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void systemBackWalksThePageHistoryBeforeLeaving() {
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class,
                new Intent().putExtra("landUrl", "https://ads.example/a")).setup().get();
        // Two entries are pushed by hand so the WebView can go back once, as it would after
        // following a link.
        shadowOf(page.webView).pushEntryToHistory("https://ads.example/a");
        shadowOf(page.webView).pushEntryToHistory("https://ads.example/b"); // a link followed on the page
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // With history to go back to, the first back press calls goBack once and the page stays
        // open.
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        page.onBackPressed();
        // After that step only one entry is left, so the second press finishes the page.
        assertTrue(page.isFinishing());

        LandingPageActivity blank = Robolectric.buildActivity(LandingPageActivity.class, new Intent()).setup().get();
        // Without a landUrl extra nothing is loaded at all.
        assertNull(shadowOf(blank.webView).getLastLoadedUrl());
    }
}
