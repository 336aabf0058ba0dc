/*
 * Shows one comment passed in through the intent as a header above a paged list of its replies,
 * and lets the user like it, report it, delete it or reply to it. onCreate reads the "id" and
 * "dto" extras, fills the header through setHeaderViews, then installs a pull-to-load callback
 * that fetches each "commentReply" page and hands it to handleData together with the header.
 * Liking, deleting and replying each send their own requestHttp call and treat code "1000" as
 * success. A sent reply reloads the list from the start, and a successful delete returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.prilelor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.prilelor.R
import com.prilelor.adapter.ImageAdapter
import com.prilelor.adapter.ReplyAdapter
import com.prilelor.constants.Constants
import com.prilelor.dto.FeekDto
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatTime
import com.prilelor.utils.getResDrawable
import com.prilelor.utils.getResString
import com.prilelor.utils.toast
import com.prilelor.utils.toastRes
import com.prilelor.widget.PullCallbackImpl
import com.prilelor.widget.ReplyBottom
import com.prilelor.widget.ReportPop
import okhttp3.MediaType
import okhttp3.RequestBody
import org.tormevel.base.annotation.InflateView
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.NoScrollGridView
import org.tormevel.ui.widget.menu.BottomPopupMenu
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import org.json.JSONObject
import rx.Observable

@Layout(R.layout.activity_feek_detail)
class FeekDetailActivity : AppActivity() {
    /**
     * Comment id from the intent; it is the commentId for reply pages, the parentId of new
     * replies, the report target and the delete argument, and it is force-unwrapped in each of
     * those places.
     */
    var id: String? = null
    /**
     * Source of every header field; a null dto or a null createTime throws while the header is
     * being built.
     */
    var dto: FeekDto? = null
    /**
     * Kept so each menu item's listener can dismiss the menu; it is assigned in onMore before any
     * item can be tapped.
     */
    private var picMenu: BottomPopupMenu? = null

    @ViewIn(R.id.pullToLoadView)
    var pullToLoadView: PullToLoadView? = null

    /**
     * Passed to handleData as the list header; lookups on it use safe calls, so a missing view is
     * skipped rather than failing.
     */
    @InflateView(R.layout.layout_feek_header)
    var mHeaderView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("详情")
        setShowSubmit("• • •")
        mSummit?.setTextColor(Color.WHITE)
        id = intent.getStringExtra("id")
        dto = intent.getSerializableExtra("dto") as FeekDto?


        setHeaderViews(dto)

        pullToLoadView?.setPullCallback(object : PullCallbackImpl(pullToLoadView) {
            override fun requestData(page: Int, refresh: Boolean) {
                // Capacity 3 matches the three keys below; the page number is sent as a string.
                val params = ArrayMap<String, Any>(3)
                params.put("commentId", id!!)
                params.put("userId", Preferences.getInstance().userId)
                params.put("page", page.toString())

                (requestHttp(HttpApiService::class.java, "commentReply",
                        arrayOf(ArrayMap::class.java),
                        arrayOf(params)) as Observable<HttpResult<List<FeekDto.ReplysBean>>>).subscribe(object : HttpResultCall<HttpResult<List<FeekDto.ReplysBean>>>(this@FeekDetailActivity, getMProgressDialog()) {
                    override fun onCompleted(data: HttpResult<List<FeekDto.ReplysBean>>?) {
                        loadOK()
                        handleData(page, data?.data, ReplyAdapter::class.java, refresh, mHeaderView)

                    }
                })

            }
        })
        // Triggers the first page request through the callback above.
        pullToLoadView?.initLoad()
    }

    private fun setHeaderViews(dto: FeekDto?) {
        // The grid is hidden when images is null or empty, because a null list counts as size 0.
        mHeaderView?.findViewById<NoScrollGridView>(R.id.nsgv)?.visibility = if ((dto?.images?.size ?: 0) > 0) View.VISIBLE else View.GONE
        val list = ArrayList<String>()
        dto?.images?.forEach {
            // Each image url must be non-null, or the header build throws here.
            list.add(it.url!!)
        }
        mHeaderView?.findViewById<NoScrollGridView>(R.id.nsgv)?.adapter = ImageAdapter(this, list, ImageLoader.with(this))
        mHeaderView?.findViewById<TextView>(R.id.nick_name)?.text = dto?.sendAccountName
        mHeaderView?.findViewById<TextView>(R.id.shuo_shuo)?.text = dto?.content
        mHeaderView?.findViewById<TextView>(R.id.ping_count)?.text = getResString(R.string.all_ping) + " " + dto?.replyCount
        // After this force-unwrap, dto is known non-null, so the lines below use it without safe
        // calls.
        mHeaderView?.findViewById<TextView>(R.id.text_desp)?.setText(dto?.createTime!!.formatTime() + " " + dto.schoolName)

        ImageLoader.with(this)
                .placeholder(R.mipmap.icon_user_def)
                .error(R.mipmap.icon_user_def)
                .load(dto!!.sendPortrait, mHeaderView?.findViewById<ImageView>(R.id.header))


        mHeaderView?.findViewById<TextView>(R.id.like)?.text = dto.goodCount.toString()
        mHeaderView?.findViewById<TextView>(R.id.ping)?.text = dto.replyCount.toString()

        // The initial icon follows the server's isGood flag.
        change(mHeaderView?.findViewById<TextView>(R.id.like), dto.isGood)
        (mHeaderView?.findViewById<TextView>(R.id.like) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (Constants.CURRENT_USER == null) {
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                    return
                }
                // dto.isGood is never changed on this screen, so it only reflects likes made
                // before it opened.
                if (dto.isGood == 1) {
                    toast("已经点赞过啦")
                    return

                }
                // The view's tag records a like made on this screen; it stays null until a like
                // request succeeds.
                if (mHeaderView?.findViewById<TextView>(R.id.like)?.tag == null) {
                    (requestHttp(HttpApiService::class.java, "commentGoods",
                            arrayOf(String::class.java, String::class.java),
                            arrayOf(dto.id.toString(),
                                    Preferences.getInstance().userId
                            )) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(applicationContext, mProgressDialog) {
                        override fun onCompleted(t: HttpResult<*>?) {
                            toast(t?.message)
                            if ("1000" == t?.code) {
                                (view as TextView).text = (dto.goodCount + 1).toString()
                                view.tag = "good"
                                change(mHeaderView?.findViewById<TextView>(R.id.like), 1)

                            }
                        }

                    })

                    return
                }
                toast("已经点赞过啦")

            }

        })
    }

    /**
     * Picks the pressed icon only when isGood is 1. setCompoundDrawables draws using the
     * drawable's own bounds, so the bounds are set to its minimum size first.
     */
    fun change(mLike: TextView?, isGood: Int) {
        val img = getResDrawable(if (isGood == 1) R.mipmap.icon_like_pressed else R.mipmap.icon_like_normal)
        img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
        mLike?.setCompoundDrawables(img, null, null, null)
    }


    /**
     * Builds a three-item bottom menu: report, delete and cancel.
     */
    @TrackClick(eventName = "底部弹出框", location = "详情", value = R.id.submit)
    private fun onMore(view: View) {
        val menuList: MutableList<BottomPopupMenu.TagAndEvent> = arrayListOf(
                BottomPopupMenu.TagAndEvent(getResString(R.string.jubao), View.OnClickListener {
                    picMenu!!.dismiss()
                    val pop = ReportPop()
                    pop.commentId = id
                    pop.showMenu(this, mContentView!!)
                }), BottomPopupMenu.TagAndEvent(getResString(R.string.delete), View.OnClickListener {
            picMenu!!.dismiss()
            var senderId = dto?.sendId!!
            // Integer.valueOf throws if the stored userId is not numeric; the result is then
            // compared by value with the sender id.
            val currentUserId = Integer.valueOf(Preferences.getInstance().userId)
            if (currentUserId != senderId) {
                toast("只能删除自己发布的")
                return@OnClickListener
            }
            delete()

        }), BottomPopupMenu.TagAndEvent(getResString(R.string.cancel), View.OnClickListener {
            picMenu!!.dismiss()
        }))

        picMenu = BottomPopupMenu.showMenu(this, mContentView, menuList)
        // Resize mode makes the window shrink when the soft keyboard opens.
        picMenu!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        picMenu!!.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0)

    }

    /**
     * The delete request carries only the comment id; ownership has already been checked by the
     * menu item.
     */
    private fun delete() {
        (requestHttp(HttpApiService::class.java, "commentDelete",
                arrayOf(String::class.java),
                arrayOf(id!!.toString())) as Observable<HttpResult<Any>>).subscribe(object : HttpResultCall<HttpResult<Any>>(this, mProgressDialog) {
            override fun onCompleted(t: HttpResult<Any>?) {
                if ("1000" == t?.code) {
                    // Returns the intent it was started with, which lets the opener react to the
                    // deletion before this screen finishes.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    toastRes(R.string.delete_sucess)
                } else {
                    toastRes(R.string.delete_faulite)
                }

            }

        })
    }


    /**
     * Blank text is rejected before any request is made. Otherwise the reply is posted as a JSON
     * body with receiveId "0" and this comment's id as its parent.
     */
    private fun onSend(content: String) {
        if (TextUtils.isEmpty(content)) {
            toast("评论不能为空")
            return
        }
        val json = JSONObject()
        json.put("sendId", Preferences.getInstance().userId)
        json.put("content", content)
        json.put("receiveId", "0")
        json.put("parentId", id)
        // The JSON is sent as a UTF-8 application/json request body.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())

        (requestHttp(HttpApiService::class.java, "commentReplyComment", arrayOf<Class<*>>(RequestBody::class.java), arrayOf<Any>(body)) as Observable<HttpResult<Any>>)
                .subscribe(object : HttpResultCall<HttpResult<Any>>(this, mProgressDialog) {
                    override fun onCompleted(t: HttpResult<Any>?) {
                        toast(t?.message)
                        dismissProgress()
                        // The list reloads from the first page whatever code came back, so a new
                        // reply appears without a manual refresh.
                        pullToLoadView?.initLoad()
                    }
                })

    }

    /**
     * Opens the reply input at the bottom of the screen; its callback passes the entered text to
     * onSend.
     */
    @TrackClick(eventName = "弹出编辑评论框", location = "意见反馈", value = R.id.ping_count)
    private fun publish(view: View) {
        var reply = ReplyBottom()
        reply.hint = getResString(R.string.hint_ping)
        reply.showMenu(this, mContentView!!)
        // The callback is set after showMenu and is only invoked when the user submits text.
        reply.setCall(object : ReplyBottom.ReplyCall {
            override fun call(content: String) {
                onSend(content)
            }
        })
    }
}
