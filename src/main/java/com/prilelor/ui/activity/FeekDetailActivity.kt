/*
 * Shows one feedback item passed in by the launching intent as a header view and pages its replies
 * in a PullToLoadView underneath. The extras are read first in onCreate. Then setHeaderViews fills
 * the header, and a pull callback is installed that fetches reply pages through the reflective
 * callHttpApi helper. The like button, the reply sheet and the bottom menu (report, delete,
 * cancel) each send their own request. They share the id, dto and popupMenu fields. Sending a
 * reply calls initLoad again, so the list is reloaded after the server answers.
 */
package com.prilelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import androidx.collection.ArrayMap
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.FeekDto
import com.prilelor.ui.adapter.ImageAdapter
import com.prilelor.ui.adapter.ReplyAdapter
import com.prilelor.ui.contract.ActivityCantract
import com.prilelor.ui.presenter.ActivityPresenter
import com.prilelor.ui.widget.PullCallbackImpl
import com.prilelor.ui.widget.ReplyBottom
import com.prilelor.ui.widget.ReplyBottom.ReplyCall
import com.prilelor.ui.widget.ReportPop
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.getDrawableById
import com.prilelor.utils.getStringById
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.tormevel.base.annotation.InflateView
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.track.annotation.TrackClick
import org.tormevel.ui.widget.NoScrollGridView
import org.tormevel.ui.widget.menu.BottomPopupMenu
import org.tormevel.ui.widget.menu.BottomPopupMenu.TagAndEvent
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView
import org.json.JSONObject
import rx.Observable

@Layout(R.layout.activity_feek_detail)
class FeekDetailActivity : BaseMvpActivity1<ActivityCantract.View, ActivityPresenter>(), ActivityCantract.View {
    /**
     * Inflated from its own layout and passed to every loadPage call, so the item's header sits
     * above the reply rows.
     */
    @InflateView(R.layout.layout_feek_header)
    var mHeaderView: View? = null

    @ViewIn(R.id.pull_to_load)
    var pullToLoadView: PullToLoadView? = null

    /**
     * Parcelable item from the intent; setHeaderViews renders it, and the delete action reads its
     * sendId to check authorship.
     */
    var dto: FeekDto? = null
    /**
     * Item id from the "id" extra; sent as commentId when paging, as parentId when replying, and
     * as the target of report and delete.
     */
    var id: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCustomTitle("详情")
        setShowSubmit("• • •")
        submitView?.setTextColor(Color.WHITE)
        // Both extras must be read before setHeaderViews and before the pull callback is
        // installed, because both use them.
        id = intent.getStringExtra("id")
        dto = intent.getParcelableExtra("dto")
        setHeaderViews(dto)

        // The callback builds the query from the page number it is given and passes isRefresh
        // unchanged to loadPage, together with the header view.
        pullToLoadView?.pullCallback = object : PullCallbackImpl(pullToLoadView) {
            override fun requestData(page: Int, isRefresh: Boolean) {
                val params: ArrayMap<String, Any> = ArrayMap()
                params.put("commentId", id!!)
                params.put("userId", Preferences.getInstance().userId)
                params.put("page", page.toString())
                // With no logged-in user the safe call gives null, and toString turns it into the
                // text "null", which is sent as the schoolId.
                params.put("schoolId", Constants.CURRENT_USER?.schoolId.toString())

                (callHttpApi(HttpApiService::class.java, "commentReply", arrayOf(ArrayMap::class.java), arrayOf(params))
                        as Observable<HttpResult<MutableList<FeekDto.ReplysBean>?>?>).subscribe(
                    object : HttpResultCall<HttpResult<MutableList<FeekDto.ReplysBean>?>>(loadingDialog) {
                        override fun onResult(t: HttpResult<MutableList<FeekDto.ReplysBean>?>?) {
                            // The pull state is finished before the list is updated; the reply
                            // list handed to loadPage may be null when the response carries no
                            // data.
                            finishRequest()
                            loadPage(page, t?.data, ReplyAdapter::class.java, isRefresh, mHeaderView)
                        }
                    }
                )
            }
        }
        // Starts the first reply load through the callback set above.
        pullToLoadView?.initLoad()
    }

    @TrackClick(eventName = "弹出编辑评论框", location = "意见反馈", value = R.id.publish)
    private fun publish(v: View) {
        try {
            // A new sheet is built on each tap; the text the user enters reaches sendReply through
            // the ReplyCall.
            val bottom = ReplyBottom()
            bottom.setHint(getStringById(R.string.hint_ping))
            // show2 anchors the sheet to rootView; any exception is printed and the tap has no
            // further effect.
            bottom.show2(this, rootView!!)
            bottom.setCall(object : ReplyCall {
                override fun onReply(content: String) {
                    sendReply(content)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @TrackClick(eventName = "底部弹出框", location = "详情", value = R.id.comment_more)
    private fun onMore(v: View) {
        val actions: ArrayList<TagAndEvent> = ArrayList()
        actions.add(TagAndEvent(getStringById(R.string.jubao), View.OnClickListener {
            popupMenu!!.dismiss()
            val pop = ReportPop()
            // The report popup is given the item id from the intent, not the id inside dto.
            pop.setCommentId(id)
            try {
                pop.show3(this@FeekDetailActivity, rootView!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }))
        actions.add(TagAndEvent(getStringById(R.string.delete), View.OnClickListener {
            popupMenu!!.dismiss()
            // only the author of the comment may delete it
            if (dto?.sendId!! != Integer.valueOf(Preferences.getInstance().userId)) {
                Toast.makeText(AppApplication.INSTANCE, "只能删除自己发布的", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            // Reached only when the item's sender matches the stored user; deleteComment handles
            // the server answer.
            deleteComment()
        }))
        actions.add(TagAndEvent(getStringById(R.string.cancel), View.OnClickListener { popupMenu!!.dismiss() }))
        // Kept in a field because the listeners above run later and need the same menu instance to
        // dismiss it.
        popupMenu = BottomPopupMenu.showMenu(this, rootView, actions)
        popupMenu!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        popupMenu!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    private var popupMenu: BottomPopupMenu? = null
    private fun setHeaderViews(dto: FeekDto?) {

        mHeaderView?.findViewById<NoScrollGridView>(R.id.recycler_images)?.let {
            // The image grid is hidden when the item has no images or an empty list.
            it.visibility = if (dto?.images != null && dto.images?.size!! > 0) View.VISIBLE else View.GONE
        }
        val imageUrls = ArrayList<String>()
        // URLs are added in list order, so grid position i matches index i in the list given to
        // PhotoWallsActivity.
        if (dto?.images != null) for (bean in dto.images!!) {
            imageUrls.add(bean.url!!)
        }
        mHeaderView?.findViewById<NoScrollGridView>(R.id.recycler_images)?.let {
            it.adapter = ImageAdapter(this, imageUrls, ImageLoader.withContext(this))
        }

        mHeaderView?.findViewById<NoScrollGridView>(R.id.recycler_images)?.let {
            it.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                    startActivity(
                        Intent(applicationContext, PhotoWallsActivity::class.java).putExtra("list", imageUrls).putExtra("index", i)
                    )
                }
            }
        }
        mHeaderView?.findViewById<TextView>(R.id.nick_name)?.let {
            it.text = dto?.sendAccountName
        }
        mHeaderView?.findViewById<TextView>(R.id.content)?.let {
            it.text = dto?.content
        }
        mHeaderView?.findViewById<TextView>(R.id.ping_count)?.let {
            // Shows a label followed by the item's reply count, for example "label 3".
            it.text = "${getStringById(R.string.all_ping)} ${dto?.replyCount.toString()}"
        }
        mHeaderView?.findViewById<TextView>(R.id.text_desp)?.let {
            // The creation time is formatted with formatDateTime and followed by a space and the
            // school name.
            it.text = dto?.createTime!!.formatDateTime() + " " + dto?.schoolName
        }
        try {
            // The same default user icon is used as placeholder and on load error; exceptions from
            // loading the avatar are printed and ignored.
            ImageLoader.withContext(this).error(R.drawable.icon_user_def).placeholder(R.drawable.icon_user_def).loadUrl(dto!!.sendPortrait, mHeaderView?.findViewById(R.id.header))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mHeaderView?.findViewById<TextView>(R.id.like)?.let {
            it.text = dto!!.goodCount.toString()
        }
        mHeaderView?.findViewById<TextView>(R.id.ping)?.let {
            it.text = dto!!.replyCount.toString()
        }
        // The initial icon comes from dto.isGood, where 1 means liked.
        setLikeIcon(mHeaderView?.findViewById(R.id.like), dto!!.isGood)
        (mHeaderView?.findViewById<TextView>(R.id.like) as TextView).setOnClickListener(View.OnClickListener { v ->
            if (Constants.CURRENT_USER == null) {
                startActivity(Intent(applicationContext, LoginActivity::class.java))
                return@OnClickListener
            }
            (callHttpApi(HttpApiService::class.java, "commentGoods", arrayOf(String::class.java, String::class.java), arrayOf(dto!!.id.toString(), Preferences.getInstance().userId))
                    as Observable<HttpResult<*>?>).subscribe(object : HttpResultCall<HttpResult<*>>(loadingDialog) {
                // The new count is worked out from the view's own text, so dto.goodCount and
                // dto.isGood keep their old values. For example, "5" with code "1000" becomes "6"
                // with the pressed icon, and "5" with "204" becomes "4" with the normal icon. Any
                // other code leaves the count and the icon unchanged.
                override fun onResult(t: HttpResult<*>?) {
                    if (t?.message != null) {
                        Toast.makeText(AppApplication.INSTANCE, t.message, Toast.LENGTH_SHORT).show()
                    }
                    // "1000" adds a like, "204" removes it
                    if ("1000" == t?.code) {
                        (v as TextView).text = (Integer.valueOf(v.text.toString()) + 1).toString()
                        setLikeIcon(mHeaderView?.findViewById(R.id.like), 1)
                    } else if ("204" == t?.code) {
                        (v as TextView).text = (Integer.valueOf(v.text.toString()) - 1).toString()
                        setLikeIcon(mHeaderView?.findViewById(R.id.like), 0)
                    }
                }
            })
        })
    }

    /**
     * Every value other than 1 shows the normal icon. Bounds are set from the drawable's minimum
     * size because setCompoundDrawables draws only within the bounds it is given.
     */
    fun setLikeIcon(mLike: TextView?, isGood: Int) {
        val drawable = getDrawableById(if (isGood == 1) R.drawable.zan_pressed else R.drawable.icon_like_normal)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mLike?.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Deletes the item by the intent id. On code "1000" the activity returns RESULT_OK with its
     * own intent and closes; any other code shows a failure toast and the screen stays open.
     */
    fun deleteComment() {
        (callHttpApi(HttpApiService::class.java, "commentDelete", arrayOf(String::class.java), arrayOf(id!!.toString()))
                as Observable<HttpResult<Any?>>).subscribe(object : HttpResultCall<HttpResult<Any?>>(loadingDialog) {
            override fun onResult(t: HttpResult<Any?>?) {
                if (t?.code == "1000") {
                    // setResult must come before finish for the result to reach the caller.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    Toast.makeText(AppApplication.INSTANCE, R.string.delete_sucess, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(AppApplication.INSTANCE, R.string.delete_faulite, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun sendReply(content: String?) {
        try {
            // Null or empty text shows a toast and returns, so no request is sent.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(AppApplication.INSTANCE, "评论不能为空", Toast.LENGTH_SHORT).show()
                return
            }
            val json = JSONObject()
            json.put("sendId", Preferences.getInstance().userId)
            json.put("content", content)
            // The reply is posted with parentId set to this item's id and receiveId fixed to "0".
            json.put("receiveId", "0")
            json.put("parentId", id)
            json.put("schoolId", Constants.CURRENT_USER?.schoolId.toString())
            // The JSON is sent as a request body with the content type "application/json;
            // charset=utf-8", instead of as a parameter map like the paging call.
            val httpApi = callHttpApi(HttpApiService::class.java, "commentReplyComment", arrayOf(RequestBody::class.java), arrayOf(json.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )))
            (httpApi as Observable<HttpResult<Any?>?>).subscribe(object : HttpResultCall<HttpResult<Any?>>(loadingDialog) {
                override fun onResult(t: HttpResult<Any?>?) {
                    if (t?.message != null) {
                        Toast.makeText(AppApplication.INSTANCE, t.message, Toast.LENGTH_SHORT).show()
                    }
                    hideSoftInput()

                    // Runs after any server answer, success or not: it hides the keyboard and
                    // reloads the reply list so a new reply can appear.
                    pullToLoadView?.initLoad()
                }
            })

        } catch (e: Exception) {
            throw e
        }
    }

}
