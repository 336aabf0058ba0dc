/*
 * Shows an ad landing URL in a full-screen page built in code: a title bar at the top, a WebView
 * below it and a thin progress view along the WebView's top edge, all placed in one root layout.
 * When useTheme is set, a view the height of the system status bar is added first and every top
 * margin is pushed down by that height. The URL comes from the "landUrl" intent extra, and the
 * WebView's client, chrome client and download listener each receive this activity. useTheme and
 * statusBarColor are written to the saved state and read back when the activity is recreated.
 */
package com.dralarix.adxsdk.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dralarix.adxsdk.ActivityDownloadListener;
import com.dralarix.adxsdk.ActivityWebChromeClient;
import com.dralarix.adxsdk.ActivityWebViewClient;
import com.dralarix.adxsdk.ProgressView;
import com.dralarix.adxsdk.RootLayout;
import com.dralarix.adxsdk.TitleBar;

public class LandingPageActivity extends Activity implements TitleBar.TitleBarClickListener {
    public String landUrl;
    public WebView webView;

    public TitleBar titleBar;
    public ProgressView progressView;
    public RootLayout rootLayout;
    public RelativeLayout.LayoutParams titleBarParams, webViewParams, progressViewParams;
    /**
     * Title bar height in pixels, 45dp times the screen density; at density 3.0 it is 135. It is
     * also the top margin of the WebView and the progress view.
     */
    public int titleBarHeight;

    public View statusBarView;
    public boolean useTheme = false;
    /**
     * White doubles as "no color": the status bar view only gets a background when this differs
     * from Color.WHITE.
     */
    public int statusBarColor = Color.WHITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置是否将状态栏也显示为主题色
        try {
            // On a first start there is no saved state, and both fields keep the values they
            // already hold.
            if (savedInstanceState != null) {
                useTheme = savedInstanceState.getBoolean("useTheme", false);
                statusBarColor = savedInstanceState.getInt("statusBarColor", Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);//根布局参数
        webViewParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);//WebView布局参数
        //根布局
        rootLayout = new RootLayout(this);
        rootLayout.setFitsSystemWindows(true);
        rootLayout.setLayoutParams(rootParams);
        //标题栏参数
        titleBarHeight = (int) (getResources().getDisplayMetrics().density * 45);
        titleBarParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight);//标题栏布局参数
        //标题栏
        titleBar = new TitleBar(this);
        titleBar.setLayoutParams(titleBarParams);
        //WebView
        webView = new WebView(this);
        webViewParams.topMargin = titleBarHeight;
        webView.setLayoutParams(webViewParams);
        //进度条
        int progressHeight = (int) (getResources().getDisplayMetrics().density * 2);
        progressViewParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressHeight);
        progressView = new ProgressView(this);
        // Same top margin as the WebView, so the bar lies along the WebView's top edge, just under
        // the title bar.
        progressViewParams.topMargin = titleBarHeight;
        progressView.setLayoutParams(progressViewParams);
        //状态栏
        try {
            // Any exception in this block is swallowed, and the page is built without the status
            // bar adjustment or with only part of it.
            if (useTheme) {
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");    // 获取状态栏高度的资源id
                int statusBarHeight;
                // A non-positive id means the platform dimension was not found; the fallback is
                // 24dp.
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                } else {
                    statusBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
                }
                // The null check keeps a second status bar view from being created.
                if (statusBarHeight > 0 && statusBarView == null) {
                    statusBarView = new View(this);
                    RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);//状态栏布局参数
                    statusBarView.setLayoutParams(statusBarParams);
                    // Everything below shifts by the status bar height; with a 72px status bar and
                    // a 135px title bar, the WebView and progress view start at 207px.
                    titleBarParams.topMargin = statusBarHeight;
                    webViewParams.topMargin = titleBarHeight + statusBarHeight;
                    progressViewParams.topMargin = statusBarHeight + titleBarHeight;
                    titleBar.setLayoutParams(titleBarParams);
                    webView.setLayoutParams(webViewParams);
                    progressView.setLayoutParams(progressViewParams);
                    if (statusBarColor != Color.WHITE) {
                        statusBarView.setBackgroundColor(statusBarColor);//设置状态栏颜色
                    }
                    // Added before the other three views, so it is the root's first child.
                    rootLayout.addView(statusBarView);
                }
            }
        } catch (Exception e) {

        }
        rootLayout.addView(webView);
        rootLayout.addView(titleBar);
        rootLayout.addView(progressView);
        titleBar.setOnClick(this);
        setContentView(rootLayout);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, pages may load http content inside https pages; older versions lack
            // this setting.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new ActivityWebViewClient(this));
        webView.setWebChromeClient(new ActivityWebChromeClient(this));
        webView.setDownloadListener(new ActivityDownloadListener(this));
        landUrl = getIntent().getStringExtra("landUrl");
        // Without the extra, nothing is loaded and the WebView stays empty.
        if (landUrl != null) {
            webView.loadUrl(landUrl);
        }
    }

    @Override
    public void onBackClick() {
        // The title bar's back button closes the page at once, while the system back key first
        // walks the WebView history.
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is detached from the root before it is destroyed.
            if (rootLayout != null)
                rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    //保存状态栏设置，以便重建后恢复
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("useTheme", useTheme);
            outState.putInt("statusBarColor", statusBarColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
