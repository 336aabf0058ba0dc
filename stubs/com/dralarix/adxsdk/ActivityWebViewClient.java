/*
 * Stand-in for com.dralarix.adxsdk.ActivityWebViewClient, a class of the ad SDK whose source is not in the tree
 * and that no registry serves: the WebViewClient of the SDK's landing page. http(s) links load in the page;
 * any other scheme (an app's deeplink, tel:, market:) goes to the app that takes it, if one does. When a page
 * has loaded, its title goes to the title bar and the progress bar is hidden.
 */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityWebViewClient extends WebViewClient {
    private final Activity activity;

    public ActivityWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app takes this link: the page stays
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        TitleBar titleBar = RootLayout.find(activity, TitleBar.class);
        if (titleBar != null && !TextUtils.isEmpty(view.getTitle())) titleBar.setTitle(view.getTitle());
        ProgressView progressView = RootLayout.find(activity, ProgressView.class);
        if (progressView != null) progressView.setProgress(100);
    }
}
