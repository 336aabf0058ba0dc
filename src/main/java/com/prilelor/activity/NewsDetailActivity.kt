/*
 * Shows one news item in a WebView backed by a bundled HTML page, filling the page through
 * JavaScript calls once the detail request succeeds. onCreate fetches the detail and configures
 * the WebView. When the page finishes loading, it pushes the title, body, source, like count and
 * time, then requests the comment list and three related news items, inserting each one as a page
 * element. The page calls back through this activity, registered as "messageHandlers". bean,
 * commentDatas and newsBeanDatas keep the last responses, so an index sent by the page is a
 * position in those lists. Posting comments, collecting, liking and sharing go through bottom
 * menus and the newsGoods request.
 */
package com.prilelor.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.dto.NewPingBean
import com.prilelor.dto.NewsBean
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.share.ShareResultCall
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.formatTime
import com.prilelor.utils.resText
import com.prilelor.utils.showToast
import com.prilelor.widget.BottomShareMenu
import com.prilelor.widget.ReplyBottom
import okhttp3.MediaType
import okhttp3.RequestBody
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.menu.BottomPopupMenu
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

/**
 * 资讯详情
 */
@Layout(R.layout.activity_test)
class NewsDetailActivity : AppActivity() {
    @ViewIn(R.id.web_view) var mWebInfo : WebView?=null
    /**
     * Read from the "newsId" intent extra. It is used for the comment list and for like/collect
     * requests.
     */
    var newsId:String?=null
    /**
     * Detail response. collectAndGoods updates its like flag and count locally after a successful
     * like toggle.
     */
    var bean: NewsBean?=null
    /**
     * Comments in the same order they were inserted into the page, so favoriteHandler's index maps
     * straight into this list.
     */
    var commentDatas:List<NewPingBean>?=null
    /**
     * Related news in insertion order, indexed by newsHandler.
     */
    var newsBeanDatas:List<NewsBean>?=null
    /**
     * Assigned in shareTo before any of its item listeners can fire; every item dismisses it.
     */
    private var picMenu : BottomPopupMenu?=null
    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle(TITLE)
        newsId=intent.getStringExtra("newsId")
        val submit = resources.getDrawable(R.mipmap.more_icon)
        setShowImpSummit(submit)
        (requestHttp(HttpApiService::class.java,"getNewsDetail", arrayOf(String::class.java,String::class.java),newsId!!,Preferences.getInstance().userId) as Observable<HttpResult<NewsBean>>).subscribe (object :HttpResultCall<HttpResult<NewsBean>>(applicationContext,mProgressDialog){
            override fun onCompleted(result: HttpResult<NewsBean>?) {
                if ("1000" == result?.code) {
                    bean=result?.data
                    // The WebView is set up only after a successful response, so on failure
                    // neither the page nor the comment and related-news requests start.
                    val webSet = mWebInfo!!.settings
                    webSet.javaScriptEnabled = true
                    webSet.useWideViewPort = true
                    webSet.loadWithOverviewMode = true
                    mWebInfo?.loadUrl("file:///android_asset/test/news_detail.html")
                    // Page scripts call the @JavascriptInterface methods below through this name.
                    // Those methods run off the UI thread, which is why they post WebView work
                    // with runOnUiThread.
                    mWebInfo?.addJavascriptInterface(this@NewsDetailActivity,"messageHandlers")
                    mWebInfo?.webChromeClient=object : WebChromeClient(){}
                    mWebInfo?.webViewClient=object : WebViewClient(){
                        // Returning true stops the WebView from following any link, so navigation
                        // never leaves the bundled page.
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            return true
                        }
                        // The page's JavaScript functions exist only after it has loaded, so all
                        // data injection and follow-up requests start here.
                        override fun onPageFinished(view: WebView, u: String) {
                            super.onPageFinished(view, u)
                            if (!TextUtils.isEmpty(bean?.content)){
                                // Windows line breaks become HTML breaks, so "a\r\nb" turns into
                                // "a<br/>b". jsEscape then escapes any lone \n or \r.
                                val s=bean?.content?.replace("\r\n","<br/>")
                                mWebInfo?.loadUrl("javascript:setTitle('${jsEscape(bean?.title)}'" +")")//设置标题
                                mWebInfo?.loadUrl("javascript:setBorder(true)")
                                mWebInfo?.loadUrl("javascript:setContent('${jsEscape(s)}')")//设置详情
                                mWebInfo?.loadUrl("javascript:setSource('编辑：${jsEscape(bean?.createBy)}')")//设置来源
                                // The count is passed as a raw number, and the liked flag as a
                                // boolean that is true when isGood() is 1.
                                mWebInfo?.loadUrl("javascript:setNewsPriseCount(${bean?.goodCount},${bean?.isGood() == 1})")
                                mWebInfo?.loadUrl("javascript:setPuttime('${PhoneUtil.formatDate(bean?.createTime!!)}')")//设置发布时间
                            }
                            // These two requests run after every page finish, and each one appends
                            // elements to the page.
                            getCommentList(newsId!!)
                            setNewsList()
                        }
                    }
                }
            }
        })
    }
    /**
     * Fetches page 1 of news, 3 items, with sort "2" and type "1". This call uses requestHttpNo,
     * and its callback is built without the progress dialog.
     */
    fun setNewsList(){
        val map=ArrayMap<String,String>(4)
        map.put("size","3")
        map.put("sort","2")
        map.put("type","1")
        map.put("page","1")
        (requestHttpNo(HttpApiService::class.java,"getNews", arrayOf(ArrayMap::class.java),map) as Observable<HttpResult<ArrayList<NewsBean>>>).subscribe(object :HttpResultCall<HttpResult<ArrayList<NewsBean>>>(applicationContext){
            override fun onCompleted(t: HttpResult<ArrayList<NewsBean>>?) {
                if ("1000" == t?.code){
                    this@NewsDetailActivity.newsBeanDatas=t?.data
                    // Items are appended in list order, so the page's index i refers to
                    // newsBeanDatas[i].
                    t?.data?.forEach {bean->
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                mWebInfo?.loadUrl("javascript:inserImgNewsElement(\'${jsEscape(bean.title)}\',\'${bean.createTime.formatTime()}\',\'${jsEscape(bean.logo)}\')")
                            }
                        })
                    }
                }
            }
        })
    }
    /**
     * Loads the first 20 comments for the given news item and user. It is called after the page
     * loads and again after a comment is posted.
     */
    fun getCommentList(newsId:String){
        val map=ArrayMap<String,String?>()
        map.put("page","1")
        map.put("size","20")
        map.put("newsId",newsId)
        map.put("userId",Preferences.getInstance().userId)
        (requestHttp(HttpApiService::class.java,"newsComment",arrayOf(ArrayMap::class.java),map) as Observable<HttpResult<List<NewPingBean>>>).subscribe(object :HttpResultCall<HttpResult<List<NewPingBean>>>(applicationContext,mProgressDialog){
            override fun onCompleted(t: HttpResult<List<NewPingBean>>?) {
                if ("1000" == t?.code){
                    // Replaces the whole list so that page indexes stay aligned with the elements
                    // inserted below.
                    commentDatas=t?.data
                    t?.data?.forEach {bean->
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                // The arguments must match the page function's order: portrait,
                                // name, time, liked flag, content, like count, reply count.
                                // Strings are quoted and escaped; numbers and booleans are written
                                // raw.
                                mWebInfo?.loadUrl("javascript:insertCommentElement"+"("+"\'${jsEscape(bean.userPortrait)}\'" +
                                        ",\'${jsEscape(bean.userAccountName)}\'" + ",\'${bean.createTime.formatTime()}\'" + ",${bean.isGood==1}" +
                                        "" +",\'${jsEscape(bean.content)}\'"+ ",${bean.goodCount}" + "" + ",${bean.replyCount}" + ""+")")
                            }
                        })
                    }
                }
            }
        })
    }
    // Escapes text placed inside a single-quoted JavaScript string literal
    private fun jsEscape(text: String?): String? =
            text?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\n", "\\n")?.replace("\r", "\\r")
    @TrackClick(R.id.tv_comment)
    private fun send(v: View){
        // A user who is not logged in is sent to LoginActivity instead of getting the input box.
        if (Constants.CURRENT_USER==null){
            startActivity(Intent(applicationContext,LoginActivity::class.java))
        }else{
            val bottom = ReplyBottom()
            try {
                bottom.setHint(resText(R.string.hint_ping))
                bottom.showMenu(this@NewsDetailActivity, mContentView!!)
                bottom.setCall(object : ReplyBottom.ReplyCall {
                    override fun call(content: String) {
                        val json=JSONObject()
                        try {
                            // The id is read again from the intent, which is the same source as
                            // the newsId field.
                            json.put("newsId",intent.getStringExtra("newsId"))
                            json.put("userId",Preferences.getInstance().userId)
                            json.put("content", content)
                        }catch (e:JSONException){
                            e.printStackTrace()
                        }
                        // The body is posted as JSON. The service method name matches the
                        // comment-list request; the RequestBody parameter type selects this
                        // posting variant.
                        val mediaType= MediaType.parse("application/json; charset=utf-8")
                        val body=RequestBody.create(mediaType,json.toString())
                        (requestHttp(HttpApiService::class.java,"newsComment",arrayOf(RequestBody::class.java),body) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext,mProgressDialog){
                            override fun onCompleted(result: HttpResult<*>) {
                                if (result.code == "1000"){
                                    showToast(R.string.pulish_sucess, 0)
                                    // The page is cleared first because getCommentList only
                                    // appends, so reloading without clearing would duplicate the
                                    // comments.
                                    mWebInfo?.loadUrl("javascript:deleteAllComment()")
                                    val newsId=intent.getStringExtra("newsId")
                                    getCommentList(newsId)
                                }else if (result.code == "-1000"){
                                    showToast(result.message, 0)
                                }else{
                                    showToast(R.string.pulish_failte, 0)
                                }
                            }
                        })
                    }
                })
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
    /**
     * Opens a related item by restarting this activity with a copy of the current intent, so only
     * "newsId" changes. With 3 items, index 3 returns at the size check and -1 is skipped by the
     * sign check.
     */
    @JavascriptInterface
    fun newsHandler(index:Int){
        if (newsBeanDatas ==null ||newsBeanDatas?.size!!<=index) return
        if(index>=0){
            startActivity(Intent(intent).putExtra("newsId",newsBeanDatas?.get(index)?.id))
        }
    }
    @JavascriptInterface
    fun commentHandler(index:Int){
    }
    /**
     * Likes the comment at the page's index. A user who is not logged in is sent to LoginActivity.
     */
    @JavascriptInterface
    fun favoriteHandler(index: Int){
        if (Constants.CURRENT_USER==null){
            startActivity(Intent(applicationContext,LoginActivity::class.java))
        }else{
            // The id is captured on the JavaScript thread before the request is posted to the UI
            // thread.
            val id=commentDatas?.get(index)?.id.toString()
            runOnUiThread(object : Runnable {
                override fun run() {
                    val map=ArrayMap<String,String?>()
                    map.put("userId",Preferences.getInstance().userId)
                    map.put("commentId",id)
                    (requestHttp(HttpApiService::class.java,"newsCommentGoods", arrayOf(ArrayMap::class.java),map) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext,mProgressDialog){
                        override fun onCompleted(t: HttpResult<*>?) {
                            // The result is handled on the UI thread because it drives WebView
                            // calls and toasts.
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    if ("1000" == t?.code){
                                        // Shows the stored count plus one; commentDatas itself
                                        // keeps the old value. For example, a stored count of 4
                                        // displays as 5.
                                        val curCount = commentDatas?.get(index)?.goodCount!!
                                        mWebInfo?.loadUrl("javascript:setPriseCount('$index','${curCount+1}')")
                                    }else{
                                        showToast(t?.message)
                                        // On failure, the page's priseUserActiviaty is called with
                                        // the comment id, the index and true.
                                        mWebInfo?.loadUrl("javascript:priseUserActiviaty(${id},${index},true)")
                                    }
                                }
                            })
                        }
                    })
                }
            })
        }
    }
    /**
     * Toggles the like on the news item. The tip resource chosen from the current state also tells
     * collectAndGoods which way to change the count.
     */
    @JavascriptInterface
    fun newsPriseHandler(){
        Tracker.getInstance(applicationContext).trackMethodInvoke("资讯详情","点赞")
        // Posted to the UI thread because collectAndGoods may call WebView methods.
        runOnUiThread(object : Runnable {
            override fun run() {
                collectAndGoods(2, if (this@NewsDetailActivity.bean?.isGood()==0)R.string.zan_su else R.string.zan_fa)
            }
        })
    }
    /**
     * Bound to btn_right; it builds and shows a three-item bottom menu.
     */
    @TrackClick(location = "资讯详情",eventName = "分享资讯", value = R.id.btn_right)
    fun shareTo(v: View){
        val shou = BottomPopupMenu.TagAndEvent("收藏", object : View.OnClickListener {
            override fun onClick(v: View) {
                Tracker.getInstance(applicationContext).trackMethodInvoke("资讯详情","收藏")
                // Type 1 is collect, with the tip chosen from isCollection(). bean's collection
                // flag is not changed locally after the request.
                collectAndGoods(1,if (bean?.isCollection()==0)R.string.collect_su else R.string.collect_fa)
                picMenu!!.dismiss()
            }
        })
        val share = BottomPopupMenu.TagAndEvent("分享", object : View.OnClickListener {
            override fun onClick(v: View) {
                Tracker.getInstance(applicationContext).trackMethodInvoke("资讯详情","分享")
                val shareMenu = BottomShareMenu()
                shareMenu.setShareUrl("https://www.baidu.com")
                shareMenu.setShareTitle(bean?.title)
                shareMenu.setShareDescription(bean?.content)
                shareMenu.setShareThumbImg(bean?.logo)
                // Shows the share menu through showMenuIfLoggedIn. The collect/share menu is
                // dismissed right after.
                shareMenu.showMenuIfLoggedIn(this@NewsDetailActivity, mContentView!!,false)
                picMenu!!.dismiss()
                shareMenu.resultCallback=object : ShareResultCall(){
                    override fun call(resultCode: Int) {
                        super.call(resultCode)
                        // Share result codes: 0 means shared, 1 means cancelled, and anything else
                        // means failed.
                        when(resultCode) {
                            0 -> showToast("分享成功")
                            1 -> showToast("取消分享")
                            else -> showToast("分享失败")
                        }
                    }
                }
            }
        })
        // Menu order is collect, share, cancel.
        val menu = ArrayList<BottomPopupMenu.TagAndEvent>()
        menu.add(shou)
        menu.add(share)
        menu.add(BottomPopupMenu.TagAndEvent(resText(R.string.cancel),object : View.OnClickListener{
            override fun onClick(v: View) {
                picMenu!!.dismiss()
            }
        }))
        picMenu = BottomPopupMenu.showMenu(this@NewsDetailActivity, mContentView, menu)
        picMenu!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        picMenu!!.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)
    }
    /**
     * Sends a like (type 2) or collect (type 1) request. Example: goodCount 5 and isGood 0 give
     * tip zan_su; on success good becomes 1, the count becomes 6, and setNewsPriseCount(6,true) is
     * pushed.
     */
    private fun collectAndGoods(type:Int,tip:Int){
        if (Constants.CURRENT_USER!=null){
            val map=ArrayMap<String,String?>()
            map.put("userId",Preferences.getInstance().userId)
            map.put("newsId",newsId)
            map.put("type", type.toString())
            (requestHttp(HttpApiService::class.java,"newsGoods", arrayOf(ArrayMap::class.java),map) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext,mProgressDialog){
                override fun onCompleted(t: HttpResult<*>?) {
                    if ("1000" == t?.code){
                        showToast(tip)
                        if (type==2){
                            // zan_fa marks the unlike direction, so the count goes down by one.
                            if (tip==R.string.zan_fa){//取消点赞
                                bean?.setGood(0)
                                bean?.setGoodCount(bean?.goodCount?.minus(1))
                            }else{
                                bean?.setGood(1)
                                bean?.setGoodCount(bean?.goodCount?.plus(1))
                            }
                            mWebInfo?.loadUrl("javascript:setNewsPriseCount(${bean?.goodCount},${bean?.isGood()==1})")
                        }
                    }else{
                        showToast(t?.message)
                    }
                }
            })
        }else{
            // Unlike send and favoriteHandler, this only shows a toast and does not open
            // LoginActivity.
            showToast("请登录")
        }

    }
    /**
     * Tears the WebView down: it is detached from its parent, stopped, its settings are reset,
     * history and child views are cleared, the JavaScript bridge is removed, and finally it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mWebInfo != null) {
            val parent = mWebInfo?.getParent() as ViewGroup?
            parent?.removeView(mWebInfo)
            mWebInfo?.stopLoading()
            mWebInfo?.settings?.javaScriptEnabled = false
            mWebInfo?.settings?.loadWithOverviewMode = false
            mWebInfo?.settings?.useWideViewPort = false
            mWebInfo?.clearHistory()
            mWebInfo?.clearView()
            mWebInfo?.removeAllViews()
            mWebInfo?.removeJavascriptInterface("messageHandlers")
            // Any Throwable from destroy is ignored, and finally always clears the field, so later
            // callbacks skip WebView work.
            try {
                mWebInfo?.destroy()
            }catch (e:Throwable){

            }finally {
                mWebInfo = null
            }
        }
    }
    /**
     * Title text shown in the screen header.
     */
    companion object {
        private const val TITLE = "资讯详情"
    }
}
