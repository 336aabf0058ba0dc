/*
 * Stand-in for com.dralarix.adxsdk.ActivityWebChromeClient, a class of the ad SDK whose source is not in the
 * tree and that no registry serves: the WebChromeClient of the SDK's landing page. The page's load progress
 * goes to the progress bar, its title to the title bar.
 */
package com.dralarix.adxsdk;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ActivityWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public ActivityWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        ProgressView progressView = RootLayout.find(activity, ProgressView.class);
        if (progressView != null) progressView.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        TitleBar titleBar = RootLayout.find(activity, TitleBar.class);
        if (titleBar != null && title != null) titleBar.setTitle(title);
    }
}
