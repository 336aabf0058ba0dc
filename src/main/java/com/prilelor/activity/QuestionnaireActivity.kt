/*
 * Shows a questionnaire page in a WebView for the task id passed in the intent and the current
 * user, and closes itself once the page reaches one specific finish URL. onCreate turns on
 * JavaScript and viewport fitting, loads the page through HttpUtils.toBackend and keeps every
 * navigation inside the same WebView. onDestroy detaches and tears down the WebView and then drops
 * the reference.
 */
package com.prilelor.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prilelor.R
import com.prilelor.utils.data.Preferences
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpUtils

@Layout(R.layout.activity_webview)
class QuestionnaireActivity: AppActivity() {
    companion object {
        private val TITLE = "问卷调查"
    }

    @ViewIn(R.id.web_view)
    private var mWebView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)
        val taskId = intent.getStringExtra("taskId")
        val settings = mWebView!!.getSettings()
        settings.setJavaScriptEnabled(true) //设置WebView属性，能够执行Javascript脚本
        settings.setUseWideViewPort(true) //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        // The route ends in taskId and userId joined by an underscore, so task 5 and user 9 give
        // "5_9".
        mWebView?.loadUrl(HttpUtils.toBackend("http://203.0.113.10:12000/api/html/#/questionnaire/${taskId}_${Preferences.getInstance().userId}"))
        mWebView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
                webView.loadUrl(url)
                // Returning true after loading the URL here keeps the navigation in this WebView.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The finish URL goes through the same toBackend conversion as the initial load so
                // the two can be compared; reaching it ends the activity.
                if(url == HttpUtils.toBackend("http://203.0.113.10:12000/api/html/#/toIos?url=hongbao")){
                    finish()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            val parent = mWebView?.getParent()
            // The view is removed from its parent before it is stopped and destroyed.
            if (parent != null) {
                (parent as ViewGroup).removeView(mWebView)
            }
            mWebView?.stopLoading()
            mWebView?.getSettings()?.setJavaScriptEnabled(false)
            mWebView?.getSettings()?.setLoadWithOverviewMode(false)
            mWebView?.getSettings()?.setUseWideViewPort(false)
            mWebView?.clearHistory()
            mWebView?.clearView()
            mWebView?.removeAllViews()
            // Any throwable from destroy is swallowed, and finally still clears mWebView so the
            // activity no longer holds the view.
            try {
                mWebView?.destroy()
            } catch (ex: Throwable) {
                return
            } finally {
                mWebView = null
            }
        }
    }
}
