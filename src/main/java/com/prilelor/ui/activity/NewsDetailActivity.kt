/*
 * Shows one news item in a WebView by loading a local HTML asset and filling it through JavaScript
 * calls once the page finishes. It then adds the comment list and a short list of other news the
 * same way. The page calls back into the activity through the interface registered as
 * messageHandlers. It passes list indices that line up with commentDatas and newsBeanDatas because
 * each item is inserted in list order. Liking a comment or the news, collecting, sharing and
 * posting a comment each send a request, and where the page shows a count the new value is pushed
 * back with another script call.
 */
package com.prilelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.collection.ArrayMap

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.NewPingBean
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.share.ShareResultCall
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.widget.BottomShareMenu
import com.prilelor.ui.widget.ReplyBottom
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.formatShortDateTime
import com.prilelor.utils.getDrawableById
import com.prilelor.utils.getStringFormatted

import kotlinx.android.synthetic.main.activity_test.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.tormevel.base.annotation.Layout
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu
import org.json.JSONException
import org.json.JSONObject

import rx.Observable

@Layout(R.layout.activity_test)
@SuppressLint("NonConstantResourceId")
class NewsDetailActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter?>(), ActivityCantract.View {
    /**
     * Set from the intent extra in onCreate, falling back to an empty string, before any request
     * reads it.
     */
    lateinit var newsId: String
    /**
     * Null until the detail request succeeds; page setup, the news like and the share entry read
     * it, and like results change its isGood and goodCount in place.
     */
    var bean: NewsBean? = null
    /**
     * Replaced on each comment load; favoriteHandler's position indexes it, so its order must
     * match the order the comments were inserted into the page.
     */
    var commentDatas: MutableList<NewPingBean>? = null
    /**
     * Related news in the order they were inserted into the page, so newsHandler can map a tapped
     * index back to an id.
     */
    var newsBeanDatas: List<NewsBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("资讯详情")
        newsId = intent.getStringExtra("newsId") ?: ""
        setShowImpSummit(getDrawableById(R.drawable.more_icon))
        (callHttpApi(
            HttpApiService::class.java, "getNewsDetail", arrayOf<Class<*>>(
                String::class.java,
                String::class.java
            ),
            arrayOf(
                newsId,
                Preferences.getInstance().userId
            )
        ) as Observable<HttpResult<NewsBean>>).subscribe(object :
            HttpResultCall<HttpResult<NewsBean>>(loadingDialog) {
            // Only a result code of "1000" sets up and loads the WebView; any other result leaves
            // the page empty.
            @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
            override fun onCompleted(result: HttpResult<NewsBean>?) {
                if ("1000" == result?.code) {
                    bean = result.data
                    val webSettings = mWebInfo?.settings
                    webSettings?.javaScriptEnabled = true
                    webSettings?.useWideViewPort = true
                    webSettings?.loadWithOverviewMode = true
                    // The asset holds no news data; everything is filled in from onPageFinished,
                    // so every script below depends on this load finishing.
                    mWebInfo?.loadUrl("file:///android_asset/test/news_detail.html")
                    // Exposes this activity's @JavascriptInterface methods to the page as
                    // messageHandlers; those methods run off the UI thread, which is why they
                    // switch to runOnUiThread before touching the WebView.
                    mWebInfo?.addJavascriptInterface(this@NewsDetailActivity, "messageHandlers")
                    mWebInfo?.webChromeClient = object : WebChromeClient() {
                    }
                    mWebInfo?.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(
                            view: WebView,
                            u: String
                        ) {
                            super.onPageFinished(view, u)
                            // The header fields are written only when content is non-empty, but
                            // comments and related news below are requested either way.
                            if (!TextUtils.isEmpty(bean?.content)) {
                                // Windows line breaks become HTML breaks before escaping; any lone
                                // \n or \r left over is then escaped by escapeJs.
                                val content: String? = bean?.content?.replace("\r\n", "<br/>")
                                evaluateScript(mWebInfo, "javascript:setTitle('" + escapeJs(bean?.title) + "'" + ")")
                                evaluateScript(mWebInfo, "javascript:setBorder(" + true + ")")
                                evaluateScript(mWebInfo, "javascript:setContent('${escapeJs(content)}')")
                                evaluateScript(mWebInfo, "javascript:setSource('编辑：" + escapeJs(bean?.createBy) + "')")
                                // The second argument is a bare JS boolean, so a bean with
                                // goodCount 12 and isGood 1 gives setNewsPriseCount(12,true), and
                                // any other isGood gives false.
                                evaluateScript(
                                    mWebInfo,
                                    "javascript:setNewsPriseCount(" + bean?.goodCount + "," + (bean != null && bean?.isGood == 1) + ")"
                                )
                                // createTime must be non-null here or the !! throws inside the
                                // page callback.
                                evaluateScript(
                                    mWebInfo,
                                    "javascript:setPuttime('" + formatShortDateTime(bean?.createTime!!) + "')"
                                )
                            }

                            getCommentList(newsId)
                            setNewsList()
                        }

                        // Link taps inside the page never navigate; related news are opened
                        // through newsHandler instead.
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            url: String
                        ): Boolean {
                            return true //防止跳转到别的页面
                        }
                    }
                }
            }
        })
    }

    /**
     * Detaches the WebView from its parent, stops it, turns off the settings enabled in onCreate
     * and removes the messageHandlers bridge before destroying it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mWebInfo != null) {
            mWebInfo?.parent?.let {
                (it as ViewGroup).removeView(mWebInfo)
            }
            mWebInfo?.stopLoading()
            mWebInfo?.settings?.javaScriptEnabled = false
            mWebInfo?.settings?.loadWithOverviewMode = false
            mWebInfo?.settings?.useWideViewPort = false
            mWebInfo?.clearHistory()
            mWebInfo?.clearView()
            mWebInfo?.removeAllViews()
            mWebInfo?.removeJavascriptInterface("messageHandlers")
            try {
                // Any error thrown by destroy is swallowed so the rest of teardown is not
                // interrupted.
                mWebInfo?.destroy()
            } catch (ex: Throwable) {
            }
        }
    }

    /**
     * Called by the page when a comment's like button is tapped; position must be a valid index
     * into commentDatas, since get throws otherwise. Without a logged-in user it opens login and
     * sends nothing.
     */
    @JavascriptInterface
    fun favoriteHandler(position: Int) {
        if (null == Constants.CURRENT_USER) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            return
        }
        // The id is read on the bridge thread, while the request itself is started on the UI
        // thread.
        val commentId: String = commentDatas?.get(position)?.id.toString()
        runOnUiThread {
            val map = ArrayMap<String, String>()
            map["userId"] = Preferences.getInstance().userId
            map["commentId"] = commentId
            (callHttpApi(
                HttpApiService::class.java, "newsCommentGoods", arrayOf<Class<*>>(
                    ArrayMap::class.java
                ),
                arrayOf(map)
            ) as Observable<HttpResult<*>>).subscribe(object :
                HttpResultCall<HttpResult<*>>(loadingDialog) {
                override fun onCompleted(t: HttpResult<*>?) {
                    runOnUiThread {
                        val bean = commentDatas?.get(position)
                        // Example: a comment at position 2 with goodCount 4 becomes 5 on success,
                        // and the page gets setPriseCount('2','5').
                        if (t?.code == "1000") {
                            bean?.goodCount = bean!!.goodCount + 1
                            val priseCount: Int = bean.goodCount
                            evaluateScript(
                                mWebInfo,
                                "javascript:setPriseCount('$position','$priseCount')"
                            )
                        } else {
                            if (null != t && null != t.message) {
                                Toast.makeText(
                                    AppApplication.INSTANCE,
                                    t.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            // On any other code the count is lowered by one instead, so 4 becomes
                            // 3, and the like styling at that position is set to false.
                            bean?.goodCount = bean!!.goodCount - 1
                            val priseCount: Int = bean.goodCount
                            evaluateScript(
                                mWebInfo,
                                "javascript:setPriseCount('$position','$priseCount')"
                            )
                            evaluateScript(
                                mWebInfo,
                                "javascript:setPriseClassName($position,false)"
                            )
                        }
                        // Stores the object back at the same index so later taps start from the
                        // updated count.
                        commentDatas?.set(position, bean!!)
                    }
                }
            })
        }
    }

    @JavascriptInterface
    fun commentHandler(index: Int) {
    }

    /**
     * Always loads the first 20 comments and inserts each with its own script call in list order,
     * so the page's index i matches commentDatas[i].
     */
    private fun getCommentList(newsId: String) {
        val map = ArrayMap<String, String>()
        map["page"] = "1"
        map["size"] = "20"
        map["newsId"] = newsId
        map["userId"] = Preferences.getInstance().userId
        (callHttpApi(
            HttpApiService::class.java, "newsComment", arrayOf<Class<*>>(
                ArrayMap::class.java
            ),
            arrayOf(map)
        ) as Observable<HttpResult<MutableList<NewPingBean>>>).subscribe(object :
            HttpResultCall<HttpResult<MutableList<NewPingBean>>>(loadingDialog) {
            override fun onCompleted(t: HttpResult<MutableList<NewPingBean>>?) {
                if (t?.code == "1000") {
                    // Replaces the earlier list, so after send reloads the comments the indices
                    // refer to the fresh list.
                    commentDatas = t?.data
                    if (t?.data != null) {
                        for (bean in t.data) {
                            runOnUiThread {
                                // Text fields are escaped and single-quoted, isGood becomes a bare
                                // true or false, and goodCount and replyCount are passed as bare
                                // numbers.
                                evaluateScript(
                                    mWebInfo,
                                    "javascript:insertCommentElement('" + escapeJs(bean.userPortrait) + "'" + ",'" + escapeJs(bean.userAccountName) + "'" + ",'" + bean.createTime.formatDateTime() + "'" + "," + (if (bean.isGood == 1) "true" else "false") + "" + ",'" + escapeJs(bean.content) + "'" + "," + bean.goodCount + "" + "," +
                                                bean.replyCount + "" + ")"
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetches three related news items; unlike the other requests it goes through requestHttpApi
     * and passes no loading dialog.
     */
    private fun setNewsList() {
        val map = ArrayMap<String, String>(5)
        map["size"] = "3"
        map["sort"] = "2"
        map["type"] = "1"
        map["page"] = "1"
        (requestHttpApi(
            HttpApiService::class.java, "getNews", arrayOf<Class<*>>(
                ArrayMap::class.java
            ),
            arrayOf(map)
        ) as Observable<HttpResult<ArrayList<NewsBean>>>).subscribe(object :
            HttpResultCall<HttpResult<ArrayList<NewsBean>>>() {
            override fun onCompleted(t: HttpResult<ArrayList<NewsBean>>?) {
                if (t?.code == "1000") {
                    newsBeanDatas = t?.data
                    if (t?.data != null) {
                        for (newBean in t.data) {
                            runOnUiThread {
                                // Only title, time and logo go to the page; the id stays in
                                // newsBeanDatas for newsHandler.
                                evaluateScript(
                                    mWebInfo,
                                    "javascript:inserImgNewsElement('" + escapeJs(newBean.title) + "','" + newBean.createTime.formatDateTime() + "','" + escapeJs(newBean.logo) + "'" + ")"
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * evaluateJavascript has to run on the UI thread, so callers that may be off it wrap these
     * calls in runOnUiThread.
     */
    private fun evaluateScript(webView: WebView, script: String) {
        webView.evaluateJavascript(script, null)
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun escapeJs(value: Any?): String {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example, it's becomes it\'s. A null value becomes the text null,
        // because Kotlin's toString on null returns that.
        return value.toString()
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    @JavascriptInterface
    fun newsHandler(index: Int) {
        // A tap that arrives before related news have loaded is ignored.
        if (newsBeanDatas == null) return
        // putExtra changes a copy, so this activity's own intent, which send() later reads for
        // newsId, is left alone. The index must be within 0 until size.
        if (index < newsBeanDatas?.size as Int && index >= 0) startActivity(Intent(intent).putExtra("newsId", newsBeanDatas?.get(index)?.id))
    }

    @JavascriptInterface
    fun newsPriseHandler() {
        // Sends a news like when isGood is 0; any other value, including null, takes the unlike
        // path through zan_fa.
        Tracker.getInstance(applicationContext).trackMethodInvoke("资讯详情", "点赞")
        runOnUiThread { requestNewsGoods(2, if (bean?.isGood != null && bean?.isGood == 0) R.string.zan_su else R.string.zan_fa) }
    }

    /**
     * type 2 is the news like and type 1 is collection. For type 2, the message id picks both the
     * toast and the direction of the change. Example: isGood 0 with goodCount 7 passes zan_su, so
     * on success isGood becomes 1, goodCount becomes 8 and the page gets
     * setNewsPriseCount(8,true).
     */
    private fun requestNewsGoods(type: Int, message: Int) {
        if (null != Constants.CURRENT_USER) {
            val map = ArrayMap<String, String>()
            map["userId"] = Preferences.getInstance().userId
            map["newsId"] = newsId
            map["type"] = type.toString()
            (callHttpApi(HttpApiService::class.java, "newsGoods", arrayOf<Class<*>>(ArrayMap::class.java), arrayOf(map)) as Observable<HttpResult<Any>>).subscribe(object :
                HttpResultCall<HttpResult<Any>>(loadingDialog) {
                override fun onCompleted(t: HttpResult<Any>?) {
                    if (t?.code == "1000") {
                        Toast.makeText(AppApplication.INSTANCE, message, Toast.LENGTH_SHORT).show()
                        // For type 1 only the toast is shown; bean and the page are left
                        // unchanged.
                        if (type == 2) {
                            if (message == R.string.zan_fa) {
                                bean?.isGood = 0
                                bean?.goodCount = bean?.goodCount?.minus(1)
                            } else {
                                bean?.isGood = 1
                                bean?.goodCount = bean?.goodCount?.plus(1)
                            }
                            evaluateScript(
                                mWebInfo,
                                "javascript:setNewsPriseCount(" + bean?.goodCount + "," +
                                        (bean != null && bean?.isGood == 1) + ")"
                            )
                        }
                    } else {
                        if (null != t && null != t.message) {
                            Toast.makeText(AppApplication.INSTANCE, t.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        } else {
            Toast.makeText(AppApplication.INSTANCE, "请登录", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Kept as a field so the menu lambdas, which run only after showMenu has assigned it, can
     * dismiss it.
     */
    private var popupMenu: BottomPopupMenu? = null

    /**
     * Builds a bottom menu with three entries, collect, share and cancel, and shows it at the
     * bottom of rootView.
     */
    @TrackClick(eventName = "分享资讯", location = "资讯详情", value = R.id.comment_img)
    fun shareTo(view: View) {
        val event = BottomPopupMenu.TagAndEvent("收藏", {
            Tracker.getInstance(applicationContext).trackMethodInvoke("资讯详情", "收藏")
            val isCollection: Int? = bean?.isCollection
            // isCollection 0 sends a collect with collect_su; any other value, including null,
            // uses collect_fa.
            requestNewsGoods(1, if (isCollection != null && isCollection == 0) R.string.collect_su else R.string.collect_fa)
            popupMenu!!.dismiss()
        })
        Tracker.getInstance(applicationContext).trackMethodInvoke("资讯详情", "点赞")
        val event2 = BottomPopupMenu.TagAndEvent("分享", {
            Tracker.getInstance(applicationContext).trackMethodInvoke("资讯详情", "分享")
            val share = BottomShareMenu()
            share.setShareUrl("https://www.baidu.com")
            // Title, description and thumbnail come from bean and are null if the detail request
            // never succeeded.
            share.setShareTitle(bean?.title)
            share.setShareDescription(bean?.content)
            share.setShareThumbImg(bean?.logo)
            share.showMenuIfLoggedIn(this@NewsDetailActivity, rootView!!, false)
            popupMenu!!.dismiss()
            share.setResultCallback(object : ShareResultCall() {
                override fun reportStatus(status: Int) {
                    super.reportStatus(status)
                    // Status 0 and 1 each get their own toast; every other status is reported as a
                    // failure.
                    when (status) {
                        0 -> Toast.makeText(AppApplication.INSTANCE, "分享成功", Toast.LENGTH_SHORT).show()
                        1 -> Toast.makeText(AppApplication.INSTANCE, "取消分享", Toast.LENGTH_SHORT).show()
                        else -> Toast.makeText(AppApplication.INSTANCE, "分享失败", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        })
        val menus = arrayListOf(event, event2, BottomPopupMenu.TagAndEvent(getStringFormatted(R.string.cancel), {
            popupMenu!!.dismiss()
        }))
        popupMenu = BottomPopupMenu.showMenu(this@NewsDetailActivity, rootView, menus)
        popupMenu!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        popupMenu!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Opens the reply sheet for a logged-in user; otherwise it opens login and returns. The typed
     * text reaches the ReplyCall lambda as it.
     */
    @TrackClick(R.id.send)
    private fun send(view: View?) {
        if (null == Constants.CURRENT_USER) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            return
        }
        val reply = ReplyBottom()
        try {
            reply.setHint(getStringFormatted(R.string.hint_ping))
            reply.show2(this@NewsDetailActivity, rootView!!)
            reply.setCall(ReplyBottom.ReplyCall {
                val json = JSONObject()
                try {
                    // newsId is read from the intent again here; the field was set from the same
                    // extra, with an empty-string fallback.
                    json.put("newsId", intent.getStringExtra("newsId"))
                    json.put("userId", Preferences.getInstance().userId)
                    json.put("content", it)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
                // The comment goes out as a JSON request body, unlike the ArrayMap argument used
                // for the comment list request.
                val mediaType = "application/json; charset=utf-8".toMediaType()
                val body: RequestBody = json.toString().toRequestBody(mediaType)
                (callHttpApi(HttpApiService::class.java, "newsComment", arrayOf<Class<*>>(RequestBody::class.java), arrayOf(body)) as Observable<HttpResult<*>>).subscribe(object :
                    HttpResultCall<HttpResult<*>>(loadingDialog) {
                    override fun onCompleted(result: HttpResult<*>?) {
                        when (result?.code) {
                            "1000" -> {
                                Toast.makeText(AppApplication.INSTANCE, R.string.pulish_sucess, Toast.LENGTH_SHORT).show()
                                // Clears the page's comment elements first so reloading the list
                                // does not show them twice.
                                evaluateScript(mWebInfo, "javascript:deleteAllComment()")
                                getCommentList(intent.getStringExtra("newsId") ?: "")
                            }
                            "-1000" -> {
                                // A "-1000" code shows the server's message if there is one; any
                                // other code gets the generic failure text.
                                if (null != result && null != result.message) {
                                    Toast.makeText(AppApplication.INSTANCE, result.message, Toast.LENGTH_SHORT).show()
                                }
                            }
                            else -> Toast.makeText(AppApplication.INSTANCE, R.string.pulish_failte, Toast.LENGTH_SHORT).show()
                        }
                    }

                })

            })
        } catch (ex: Exception) {
            // An error while setting up the sheet is only printed, and the screen stays as it was.
            ex.printStackTrace()
        }
    }

    companion object
}
