/*
 * Shows one news item's detail page, with its article body, like state and comment list, and lets
 * the user like, collect, share, comment and reply. onCreate reads newsId from the intent and
 * wires the views in initViews. getNewsData then asks the presenter for the detail, which comes
 * back through setDataList, and fetches the comments over HTTP itself. Likes, comments, replies
 * and reply expansion all go through callHttpApi with an HttpResultCall and share the comments
 * list and its adapter. Reply mode is shared state: onReply sets parentId and receiveId and seeds
 * the input, and the text watcher clears parentId, so each send goes either to sendNewsComment or
 * to sendCommentReply.
 */
package com.prilelor.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.FeekDto
import com.prilelor.model.dto.NewPingBean
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.activity.share.ShareResultCall
import com.prilelor.ui.adapter.HeaderAdapter
import com.prilelor.ui.adapter.NewsCommentAdapter
import com.prilelor.ui.adapter.SubCommentAdapter
import com.prilelor.ui.contract.NewsDetailContract
import com.prilelor.ui.presenter.NewsDetailPresenter
import com.prilelor.ui.view.SpacesItemDecoration
import com.prilelor.ui.widget.BottomShareMenu
import com.prilelor.utils.ImageGetterUtils
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.dp2px
import com.prilelor.utils.getStringFormatted

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

import io.github.rockerhieu.emojiconize.Emojiconize

import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.tormevel.base.http.HttpResult
import org.tormevel.track.Tracker
import org.tormevel.ui.widget.menu.BottomPopupMenu
import org.json.JSONException
import org.json.JSONObject

import rx.Observable

/**
 * Adapter callbacks for comment likes, replies and "show more" land in onPraise, onReply and
 * onShowMore. Presenter results arrive through the NewsDetailContract.View methods.
 */
class NewsDetail3Activity : BaseMvpActivity1<NewsDetailContract.View, NewsDetailPresenter>(),
        NewsDetailContract.View, NewsCommentAdapter.OnLikeListener, SubCommentAdapter.ShowMoreListener {
    private var bottomMenu: BottomPopupMenu? = null
    /**
     * Recreated on every successful fetchComments and null until the first comment load finishes,
     * so every use goes through a safe call.
     */
    var commentsAdaper: NewsCommentAdapter? = null
    /**
     * User id of the comment's author being answered. onReply sets it and sendCommentReply sends
     * it as receiveId; the text watcher never resets it.
     */
    private var receiveId: String? = null
    /**
     * Assigned in onCreate before getNewsData runs. It becomes an empty string when the intent
     * carries no "newsId" extra.
     */
    private lateinit var newsId: String
    /**
     * Latest detail delivered to setDataList, null until the presenter answers. The like button
     * and collect menu item read isGood and isCollection from it to choose which way to toggle.
     */
    var bean: NewsBean? = null
    private var parentId: String? = null               //回复评论事的id
    var realKeyboardHeight = 0
    var ivEmoji: ImageView? = null
    var btnSend: TextView? = null


    var root: ConstraintLayout? = null
    var etReply: EmojiconEditText? = null
    var emojIcon: EmojIconActions? = null
    /**
     * Formats createTime in setDataList as year-month-day with no time part.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Alias of the activity for use inside coroutines and anonymous objects, where a bare this
     * would refer to the inner object.
     */
    var activity: NewsDetail3Activity = this
    /**
     * Backing list shared with commentsAdaper. fetchComments replaces it wholesale, and the
     * positions passed to onPraise and onReply index into it.
     */
    private var comments = mutableListOf<NewPingBean>()

    companion object

    /**
     * Returns without any request when newsId is empty. Otherwise it starts two independent
     * requests whose responses may arrive in either order.
     */
    private fun getNewsData() {
        if (newsId.isEmpty()) return
        mPresenter.loadDetail(newsId)
        fetchComments(newsId)
    }

    private val emptyArray: Array<String> = arrayOf()

    /**
     * Loads every reply of one comment as a single page of up to 2099 items. It replaces that
     * comment's nested replies and tells the adapter which comment id to show expanded.
     */
    override fun onShowMore(commentId: Int) {
        val param: ArrayMap<String, String> = ArrayMap<String, String>()
        param["pageNumber"] = "1"
        param["pageSize"] = "2099"
        param["commentId"] = commentId.toString()
        param["userId"] = Preferences.getInstance().userId
        (callHttpApi(HttpApiService::class.java, "commentReply", arrayOf(param.javaClass), arrayOf(param))
                as Observable<HttpResult<MutableList<FeekDto.ReplysBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<MutableList<FeekDto.ReplysBean>>>(loadingDialog) {
                    override fun onResult(t: HttpResult<MutableList<FeekDto.ReplysBean>>?) {
                        // "1000" is the success code checked by every request in this screen.
                        if (t?.code == "1000" && t != null) {

                            // An empty reply list returns early, so the parent keeps the replies
                            // it already had and no redraw happens.
                            if (t.data.size == 0) return
                            // The parent is found by the parentId of the first reply only, so all
                            // returned replies are taken to belong to that one comment.
                            comments!!.forEach {
                                if (it.id == t.data!!.get(0).parentId) {
                                    it.comments.clear()
                                    it.comments.addAll(t.data)
                                }
                            }
                            // The adapter's needLoadMoreId and notify calls are switched to the
                            // main thread, because the HTTP callback's thread is not known to be
                            // the UI thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                commentsAdaper?.needLoadMoreId = commentId
                                commentsAdaper?.notifyDataSetChanged()
                            }
                        }
                    }
                })
    }

    /**
     * A guest is sent to LoginActivity. Otherwise it posts a like for the comment at position,
     * updates that comment's goodCount locally from the response code and redraws the whole list.
     */
    override fun onPraise(position: Int) {
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            return
        }
        // The comment id is read at tap time. The callback reads the list again by the same
        // position.
        val commentId = comments!!.get(position).id.toString()
        runOnUiThread {
            val param = ArrayMap<String, String?>()
            param["userId"] = Preferences.getInstance().userId
            param["commentId"] = commentId
            (callHttpApi(HttpApiService::class.java, "newsCommentGoods", arrayOf(param.javaClass), arrayOf(param))
                    as Observable<HttpResult<*>>)
                    .subscribe(object : HttpResultCall<HttpResult<*>>(loadingDialog) {
                        override fun onResult(t: HttpResult<*>?) {
                            runOnUiThread {
                                val bean = if (comments != null) comments!!.get(position) else null
                                val goodCount = bean?.goodCount!!
                                // On success the local count goes up by one, so the UI changes
                                // without reloading the comments.
                                if (t?.code == "1000") {
                                    bean?.goodCount = bean?.goodCount!!.plus(1)
                                    val goodCount = bean!!.goodCount
                                } else {
                                    if (t != null && t.message != null)
                                        Toast.makeText(AppApplication.INSTANCE, t.message, Toast.LENGTH_SHORT).show()
                                    bean?.goodCount = bean?.goodCount!!.minus(1)
                                    val goodCount = bean!!.goodCount
                                }
                                // Writes the bean back into the shared list before notifying, so
                                // the adapter draws the updated count.
                                comments?.set(position, bean!!)
                                commentsAdaper?.notifyDataSetChanged()
                            }
                        }
                    })
        }
    }

    /**
     * Makes the status bar transparent over the scroll view, so the page content can draw
     * underneath it.
     */
    override fun setStatusBarColor2() {
        StatusBarUtil.setTransparentForImageView(this, findViewById<NestedScrollView>(R.id.nsv))

    }

    /**
     * Enters reply mode. The stored ids feed sendCommentReply, and the seeded text "回复 name: "
     * gives the reply prefix and the single colon that the send path splits on and the text
     * watcher checks for.
     */
    override fun onReply(position: Int) {
        val bean = comments!!.get(position)
        parentId = bean.id.toString()
        receiveId = bean.userId.toString()
        etReply?.setText("回复 " + bean.userAccountName + ": ")
    }

    /**
     * Shared by like (type 2) and collect (type 1). messageRes picks the toast and, for likes, the
     * direction. Example: with isGood 0 the click passes zan_su, so the else branch sets isGood to
     * 1 and adds one to goodCount. Guests only get a toast, unlike the comment paths, which open
     * LoginActivity.
     */
    private fun postNewsGoods(type: Int, messageRes: Int) {
        if (Constants.CURRENT_USER != null) {
            val param: ArrayMap<String, String> = ArrayMap()
            param["userId"] = Preferences.getInstance().userId
            param["newsId"] = newsId
            param["type"] = type.toString()
            (callHttpApi(HttpApiService::class.java, "newsGoods", arrayOf(param.javaClass), arrayOf(param))
                    as Observable<HttpResult<Any>>)
                    .subscribe(object : HttpResultCall<HttpResult<Any>>(loadingDialog) {
                        override fun onResult(t: HttpResult<Any>?) {
                            if (t?.code == "1000") {
                                Toast.makeText(AppApplication.INSTANCE, messageRes, Toast.LENGTH_SHORT).show()
                                // For type 1 only the toast appears; the local collection state is
                                // not changed here.
                                if (type == 2) { //点赞
                                    if (messageRes == R.string.zan_fa) {
                                        bean?.isGood = 0
                                        val workDto: NewsBean? = bean
                                        bean?.goodCount = workDto?.goodCount?.minus(1)
                                        findViewById<LinearLayout>(R.id.llPraise).setBackground(getDrawable(R.drawable.shape_un_liked))
                                        findViewById<TextView>(R.id.tvZan).setText("点赞")
                                        findViewById<TextView>(R.id.tvZan).setTextColor(getColor(R.color.white))
                                        findViewById<ImageView>(R.id.ivZan).setImageResource(R.drawable.small_unlike)
                                    } else {
                                        bean?.isGood = 1
                                        val workDto: NewsBean? = bean
                                        bean?.goodCount = workDto?.goodCount?.plus(1)
                                        findViewById<LinearLayout>(R.id.llPraise).setBackground(getDrawable(R.drawable.shape_liked))
                                        findViewById<TextView>(R.id.tvZan).setText("已赞")
                                        findViewById<TextView>(R.id.tvZan).setTextColor(getColor(R.color.lable_shape5))
                                        findViewById<ImageView>(R.id.ivZan).setImageResource(R.drawable.small_liked)
                                    }

                                    // Count display: goodCount / 10000 is tried first. A zero
                                    // quotient shows the raw count, and anything else shows the
                                    // quotient with the 万 unit. Example: 9999 shows "9999", and
                                    // 25000 shows "2万".
                                    val workDto = bean
                                    var unit: String? = ""
                                    var goodCount = workDto?.goodCount?.div(10000)

                                    if (goodCount == null || goodCount.toInt() == 0) {
                                        goodCount = bean?.goodCount
                                    } else unit = "万"
                                    findViewById<TextView>(R.id.tvLiked).setText(goodCount.toString() + unit + "同学已点赞")
                                    // Reloads the detail so setDataList redraws from the server's
                                    // state, including the row of users who liked.
                                    mPresenter.loadDetail(newsId)
                                }
                            } else {
                                if (t != null && t!!.message != null)
                                    Toast.makeText(AppApplication.INSTANCE, t!!.message, Toast.LENGTH_SHORT).show()

                            }
                        }
                    })

        } else {
            Toast.makeText(AppApplication.INSTANCE, "请登录", Toast.LENGTH_SHORT).show()
        }
    }

    private
    /**
     * Loads all comments as one page of up to 2099 items, swaps in the new list, builds a fresh
     * adapter and divider and updates the comment header count.
     */
    fun fetchComments(newsId: String) {
        val param: ArrayMap<String, String> = ArrayMap<String, String>()
        param["page"] = "1"
        param["size"] = "2099"
        param["newsId"] = newsId
        param["userId"] = Preferences.getInstance().userId
        (callHttpApi(HttpApiService::class.java, "newsComment", arrayOf(param.javaClass), arrayOf(param))
                as Observable<HttpResult<MutableList<NewPingBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<MutableList<NewPingBean>>>(loadingDialog) {
                    override fun onResult(t: HttpResult<MutableList<NewPingBean>>?) {
                        if (t?.code == "1000" && t != null) {
                            // The previous list is emptied before the reference is swapped, so any
                            // old adapter still holding it sees no items.
                            comments?.clear()
                            comments = t.data
                            GlobalScope.launch(Dispatchers.Main) {
                                commentsAdaper = NewsCommentAdapter(activity, comments!!, activity, this@NewsDetail3Activity)


                                findViewById<RecyclerView>(R.id.rcvComments).setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
                                findViewById<RecyclerView>(R.id.rcvComments).setAdapter(commentsAdaper)
                                val dividerItemDecoration = DividerItemDecoration(activity, RecyclerView.VERTICAL)
                                val mDivider = ContextCompat.getDrawable(activity, R.drawable.divider)
                                if (mDivider != null) {
                                    dividerItemDecoration.setDrawable(mDivider)
                                }
                                // Removes the divider added by the previous load before adding a
                                // new one, so repeated reloads do not stack dividers. Index 0 is
                                // assumed to be that divider.
                                if (findViewById<RecyclerView>(R.id.rcvComments).getItemDecorationCount() > 0) {
                                    findViewById<RecyclerView>(R.id.rcvComments).removeItemDecorationAt(0)
                                }
                                findViewById<RecyclerView>(R.id.rcvComments).addItemDecoration(dividerItemDecoration)
                                commentsAdaper!!.notifyDataSetChanged()
                                // The header uses the loaded list's size and overwrites the
                                // commentCount value that setDataList wrote.
                                findViewById<TextView>(R.id.tvComment).setText("精彩评论" + "(" + comments!!.size + ")")
                            }
                        }
                    }
                })

    }

    /**
     * Has to run after setContentView, since every lookup here needs the inflated layout. It binds
     * the reply input, the emoji panel, the scroll behavior and the send and like handlers.
     */
    private fun initViews() {
        btnSend = findViewById(R.id.btnSend)
        ivEmoji = findViewById(R.id.ivEmoji)
        root = findViewById(R.id.rootView)
        etReply = findViewById(R.id.etReply)
        // Links the emoji button to the reply input, with rootView as the container for the emoji
        // panel.
        emojIcon =
                EmojIconActions(this, findViewById<ConstraintLayout>(R.id.rootView)
                        , etReply, ivEmoji)

        findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener { v: View?, _: Int, scrollY: Int, _: Int, _: Int -> // 滚动的时候把回复框隐藏
            findViewById<ConstraintLayout>(R.id.clReply).setVisibility(View.GONE)
            // Past 100 px of scroll the status bar switches to dark icons for contrast. At 100 px
            // or less it goes back to the transparent style.
            if (scrollY > 100) setLightStatusBar()
            else setTransparentStatusBar()
        }

        etReply?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only KeyEvent.ACTION_UP counts, so each Enter press sends once, not on both down
                // and up. An empty box consumes the key; every other path returns false and lets
                // the key through.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_UP) {
                    val text = etReply?.text
                    if (text == null || text.length == 0) {
                        Toast.makeText(activity, "评论不能为空", Toast.LENGTH_SHORT).show()
                        return true
                    }
                    val newsComment = "${etReply?.text}"
                    // A null or empty parentId means a top-level comment on the article rather
                    // than a reply.
                    if ((parentId == null || parentId!!.isEmpty()))
                        sendNewsComment(newsComment) //评论新闻
                    else  // 回复评论
                    {
                        // The text must split on ":" into exactly two parts, and the second part
                        // is sent, leading space included. Example: "回复 Tom: hi" gives " hi". If
                        // the name or the body has another colon, the size is not 2 and nothing is
                        // sent.
                        val arrays = etReply?.text?.toString()?.split(":")
                        if (arrays != null && arrays.size == 2) {
                            sendCommentReply(arrays[1])
                        }
                    }
                }
                return false
            }

        })
        // Picks the unlike message when the article is already liked. A null bean counts as liked,
        // so the unlike message is passed.
        findViewById<LinearLayout>(R.id.llPraise).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                postNewsGoods(2, if (bean != null && bean!!.isGood == 0) R.string.zan_su else R.string.zan_fa)
            }

        })
        // Follows the same rules as the Enter key path: empty text only toasts, and reply mode
        // needs the two-part colon split.
        btnSend?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (etReply?.text == null || etReply?.text?.isEmpty()!!) {
                    Toast.makeText(activity, "评论不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                val newsComment = "${etReply?.text}"

                if ((parentId == null || parentId!!.isEmpty()))
                    sendNewsComment(newsComment) //评论新闻
                else  // 回复评论
                {

                    val arrays = etReply?.text?.toString()?.split(":")
                    if (arrays != null && arrays.size == 2) {
                        sendCommentReply(arrays[1])
                    }
                }

            }

        })
        val decorView: View = window.decorView
        // Leaves reply mode when the text is cleared or no longer starts with the prefix and a
        // colon. Only onReply ever turns reply mode on.
        etReply?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString()
                if (content == null || content.length == 0) {
                    parentId = ""
                }
                // 不是“回复 xx:”格式时视为普通评论
                if (!content?.startsWith("回复")!! || !content?.contains(":")!!) {
                    parentId = ""
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Emojiconize.activity(this).go()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news_detail3)
        // rootView is kept as the anchor for the share popup and the share menu.
        rootView = findViewById(R.id.rootView)

        setCustomTitle("")
        // A missing extra becomes an empty id, so getNewsData skips both loads.
        newsId = intent.getStringExtra("newsId") ?: ""

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            showShareMenu()
        }
        initViews()
        getNewsData()
    }

    /**
     * Needs a logged-in user and non-empty content. It posts a JSON body holding sender, receiver,
     * parent comment and the current user's schoolId, then reloads the comments on success.
     */
    fun sendCommentReply(content: String) {
        //发送回复评论
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            return
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(AppApplication.INSTANCE, "评论不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        val json = JSONObject()
        json.put("sendId", Preferences.getInstance().userId)
        json.put("content", content)
        json.put("receiveId", receiveId)
        json.put("parentId", parentId)
        json.put("schoolId", Constants.CURRENT_USER?.schoolId.toString())
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        (this.callHttpApi(HttpApiService::class.java, "commentReplyComment", arrayOf(RequestBody::class.java), arrayOf(body))
                as Observable<HttpResult<Any>>)
                .subscribe(object : HttpResultCall<HttpResult<Any>>(loadingDialog) {
                    override fun onResult(result: HttpResult<Any>?) {
                        // The loading dialog is hidden whatever the result code.
                        hideLoadingDialog()
                        // "-1000" shows the server's own message. Any other code, or a null
                        // result, shows the generic failure text.
                        when (result?.code) {
                            "1000" -> {
                                Toast.makeText(AppApplication.INSTANCE, R.string.pulish_sucess, Toast.LENGTH_SHORT).show()
                                // Clearing the input fires the text watcher, which resets
                                // parentId, so the next send is a top-level comment.
                                etReply?.setText("")
                                fetchComments(intent.getStringExtra("newsId") ?: "")
                            }
                            "-1000" -> {
                                if (result != null && result.message != null) {
                                    Toast.makeText(AppApplication.INSTANCE, result.message, Toast.LENGTH_SHORT).show()
                                }
                            }
                            else -> {
                                Toast.makeText(AppApplication.INSTANCE, R.string.pulish_failte, Toast.LENGTH_SHORT).show()
                            }

                        }
                    }
                })
    }

    /**
     * Needs a logged-in user and posts newsId, userId and content as a JSON body. Here
     * "newsComment" is paired with the RequestBody class, while fetchComments passes the same name
     * with the ArrayMap class.
     */
    fun sendNewsComment(content: String) {
        //发送资讯评论
        if (Constants.CURRENT_USER == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            return
        }

        // The outer catch covers failures while building the body or subscribing. They are only
        // printed, and the user sees no message.
        try {
            val json = JSONObject()
            try {
                json.put("newsId", intent.getStringExtra("newsId"))
                json.put("userId", Preferences.getInstance().userId)
                json.put("content", content)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            (this.callHttpApi(HttpApiService::class.java, "newsComment", arrayOf(RequestBody::class.java), arrayOf(body))
                    as Observable<HttpResult<*>>)
                    .subscribe(object : HttpResultCall<HttpResult<*>>(loadingDialog) {
                        override fun onResult(result: HttpResult<*>?) {
                            when (result?.code) {
                                "1000" -> {
                                    Toast.makeText(AppApplication.INSTANCE, R.string.pulish_sucess, Toast.LENGTH_SHORT).show()
                                    etReply?.setText("")
                                    // Reloads using the intent's newsId, not the field, and falls
                                    // back to an empty id when the extra is missing.
                                    fetchComments(intent.getStringExtra("newsId") ?: "")
                                }
                                "-1000" -> {
                                    if (result != null && result.message != null) {
                                        Toast.makeText(AppApplication.INSTANCE, result.message, Toast.LENGTH_SHORT).show()
                                    }
                                }
                                else -> {
                                    Toast.makeText(AppApplication.INSTANCE, R.string.pulish_failte, Toast.LENGTH_SHORT).show()
                                }

                            }
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a bottom menu with collect, share and cancel entries. Collect reuses postNewsGoods
     * with type 1 and picks its message from bean.isCollection.
     */
    private fun showShareMenu() {
        val tags = ArrayList<BottomPopupMenu.TagAndEvent>()

        val collectItem = BottomPopupMenu.TagAndEvent("收藏", View.OnClickListener {
            Tracker.getInstance(applicationContext)
                    .trackMethodInvoke("资讯详情", "收藏")
            postNewsGoods(1, if (bean?.isCollection == 0) R.string.collect_su else R.string.collect_fa)
            bottomMenu!!.dismiss()

        })
        Tracker.getInstance(applicationContext)
                .trackMethodInvoke("资讯详情", "点赞")
        val shareItem = BottomPopupMenu.TagAndEvent("分享", View.OnClickListener {
            Tracker.getInstance(applicationContext)
                    .trackMethodInvoke("资讯详情", "分享")
            // The share menu is filled from bean, so a detail that has not loaded yet gives null
            // title, description and thumbnail.
            val bottomShareMenu: BottomShareMenu = BottomShareMenu()
            bottomShareMenu.setShareUrl("https://www.baidu.com")
            bottomShareMenu.setShareTitle(bean?.title)
            bottomShareMenu.setShareDescription(bean?.content)
            bottomShareMenu.setShareThumbImg(bean?.logo)
            bottomShareMenu.showMenuIfLoggedIn(this, rootView!!, false)
            bottomMenu!!.dismiss()
            bottomShareMenu.setResultCallback(object : ShareResultCall() {
                override fun reportStatus(status: Int) {
                    super.reportStatus(status)
                    // Status 0 means shared, 1 means cancelled, and any other value means failed.
                    when (status) {
                        0 -> Toast.makeText(AppApplication.INSTANCE, "分享成功", Toast.LENGTH_SHORT).show()
                        1 -> Toast.makeText(AppApplication.INSTANCE, "取消分享", Toast.LENGTH_SHORT).show()
                        else -> Toast.makeText(AppApplication.INSTANCE, "分享失败", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        })
        tags.add(collectItem)
        tags.add(shareItem)
        tags.add(BottomPopupMenu.TagAndEvent(getStringFormatted(R.string.cancel), View.OnClickListener {
            bottomMenu!!.dismiss()
        }))
        bottomMenu = BottomPopupMenu.showMenu(this, rootView, tags)

        // With adjust-resize, the popup's window resizes when the soft keyboard opens instead of
        // being covered by it.
        bottomMenu!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        bottomMenu!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Only acts on API 23 and above, leaving older versions unchanged. It lays content under a
     * transparent status bar without the light-status-bar flag.
     */
    fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Stores the bean, then loads the logo on the IO dispatcher with a blocking Glide get sized
     * 360x480 and fills the views on the main thread. A failed image load leaves the bitmap null,
     * which clears the logo view.
     */
    override fun setDataList(newsBean: NewsBean?) {
        bean = newsBean
        if (newsBean != null) {
            GlobalScope.launch(Dispatchers.IO) {
                val bitmap = try {
                    Glide.with(activity)
                            .asBitmap().load(newsBean.logo)
                            .submit(360, 480)
                            .get()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<ImageView>(R.id.iv_logo).setImageBitmap(bitmap)
                    try {
                        // Renders the HTML body, with inline images supplied by the image getter.
                        // A parse failure is only printed, so the title, counts and like state
                        // below are still filled in.
                        findViewById<TextView>(R.id.tvContent).setText(Html.fromHtml(newsBean.content, ImageGetterUtils.MyImageGetter(activity, findViewById<TextView>(R.id.tvContent)), null))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    findViewById<TextView>(R.id.tvTitle).setText(newsBean.title)
                    findViewById<TextView>(R.id.tvBrowerCount).setText(newsBean.views.toString())
                    findViewById<TextView>(R.id.tvDate).setText(dateFormat.format(newsBean.createTime))
                    var unit: String? = ""
                    // Uses the same 万 rule as postNewsGoods. Example: 15000 likes shows "1万", and
                    // 800 shows "800".
                    var goodCount = newsBean.goodCount!!.div(10000)

                    if (goodCount == 0) {
                        goodCount = newsBean.goodCount!!
                    } else unit = "万"
                    findViewById<TextView>(R.id.tvLiked).setText(goodCount.toString() + unit + "同学已点赞")

                    // This count shows until fetchComments replaces it with the loaded list's
                    // size.
                    findViewById<TextView>(R.id.tvComment).setText("精彩评论" + "(" + newsBean.commentCount + ")")

                    findViewById<RecyclerView>(R.id.rcvLiked).setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))

                    if (bean?.sayGoodUsers != null) {
                        val adapter = HeaderAdapter(activity, bean?.sayGoodUsers!!)
                        findViewById<RecyclerView>(R.id.rcvLiked).setAdapter(adapter)
                    }
                    // Swaps the previous spacing decoration for a new one, so redraws after each
                    // like do not widen the gaps.
                    if (findViewById<RecyclerView>(R.id.rcvLiked)!!.getItemDecorationCount() > 0) {
                        findViewById<RecyclerView>(R.id.rcvLiked)!!.removeItemDecorationAt(0)
                    }
                    findViewById<RecyclerView>(R.id.rcvLiked)!!.addItemDecoration(SpacesItemDecoration(dp2px(4f)))
                    // Only isGood equal to 0 draws the unliked style. Any other value, or a null
                    // bean, draws the liked style.
                    if (bean != null && bean!!.isGood == 0) {
                        findViewById<LinearLayout>(R.id.llPraise).setBackground(getDrawable(R.drawable.shape_un_liked))
                        findViewById<ImageView>(R.id.ivZan).setImageResource(R.drawable.small_unlike)
                        findViewById<TextView>(R.id.tvZan).setTextColor(getColor(R.color.white))

                        findViewById<TextView>(R.id.tvZan).setText("点赞")
                    } else {
                        findViewById<TextView>(R.id.tvZan).setText("已赞")
                        findViewById<ImageView>(R.id.ivZan).setImageResource(R.drawable.small_liked)
                        findViewById<TextView>(R.id.tvZan).setTextColor(getColor(R.color.lable_shape5))
                        findViewById<LinearLayout>(R.id.llPraise).setBackground(getDrawable(R.drawable.shape_liked))
                    }
                }

            }
        }
    }

    /**
     * Same as setTransparentStatusBar plus the light-status-bar flag for dark icons. The scroll
     * listener uses it once the page has scrolled past 100 px.
     */
    private fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT

        }
    }

}
