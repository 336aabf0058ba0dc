/*
 * Shows a web page from the intent's "url" extra inside a WebView. The title comes from the
 * "title" extra at first, then from the page's own title once loading finishes. onCreate enables
 * JavaScript, DOM storage, database and zoom, adds a scheme when the link has none, loads it, and
 * installs a client that reloads each navigated URL in the same view. onDestroy detaches the
 * WebView from its parent, stops it, clears it and destroys it.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prilelor.R
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.contract.NewDetail2Cantract
import com.prilelor.ui.presenter.NewsDetail2Presenter
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn

@Layout(R.layout.activity_news_detail)
class NewsDetail2Activity : BaseMvpActivity<NewDetail2Cantract.View, NewsDetail2Presenter>(), NewDetail2Cantract.View {

    @ViewIn(R.id.webview)
    var mWebInfo: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // May be null or empty, in which case an empty string is loaded.
        val link = intent.getStringExtra("url")
        if (intent.hasExtra("title")) {
            setCustomTitle(intent.getStringExtra("title"))
        }
        // Each !! here throws if mWebInfo is still null when onCreate runs.
        mWebInfo!!.settings.javaScriptEnabled = true
        mWebInfo!!.settings.domStorageEnabled = true
        mWebInfo!!.settings.databaseEnabled = true
        mWebInfo!!.settings.setSupportZoom(true)
        mWebInfo!!.loadUrl(
            if (TextUtils.isEmpty(link)) {
                ""
            } else if (!link!!.startsWith("https://") && !link.startsWith("http://")) {
                // no scheme given, fall back to plain http
                "http://$link"
            } else {
                link
            }
        )
        mWebInfo!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A null or empty page title leaves the current title, such as the one from the
                // intent, in place.
                val title = view?.title
                if (!TextUtils.isEmpty(title)) {
                    setCustomTitle(title)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // From API 21 the request's URL is used; below that, the request's own toString
                // stands in as the URL.
                val url: String = if (Build.VERSION.SDK_INT >= 21) {
                    request?.url.toString()
                } else {
                    request.toString()
                }
                // Each URL is loaded by hand. Returning true for non-".apk" URLs stops the WebView
                // from loading them a second time. For an ".apk" URL, false is returned, so the
                // WebView also handles it after this loadUrl.
                view?.loadUrl(url)
                return !url.endsWith(".apk")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mWebInfo != null) {
            // The view is removed from its parent first so it is out of the layout before it is
            // stopped, cleared and destroyed.
            val parent = mWebInfo?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mWebInfo)
            }
            mWebInfo?.stopLoading()
            mWebInfo?.settings?.javaScriptEnabled = false
            mWebInfo?.settings?.setLoadWithOverviewMode(false)
            mWebInfo?.settings?.useWideViewPort = false
            mWebInfo?.clearHistory()
            mWebInfo?.clearView()
            mWebInfo?.removeAllViews()
            // Any error from destroy is swallowed so onDestroy still finishes.
            try {
                mWebInfo?.destroy()
            } catch (ex: Throwable) {
            }
        }
    }

    var bean: NewsBean ?= null
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
        }
        return super.onKeyDown(keyCode, event)
    }

}
