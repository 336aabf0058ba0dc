/*
 * A RecyclerView adapter that fills one feed row from each FeekDto: author, school, time, text,
 * image grid, replies and a like counter. bindView creates a single ImageLoader the first time it
 * runs and reuses it for every row. Each bind rebuilds the reply lines and wires the like button
 * to a server call. The returned code decides whether the like count goes up or down, in the row's
 * view and in the backing list through replaceFeed.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView

import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.FeekDto
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.ui.activity.PhotoWallsActivity
import com.prilelor.ui.view.CustomLayout
import com.prilelor.ui.widget.NoScrollGridView
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.getDrawableById
import com.prilelor.utils.data.Preferences

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter

import rx.Observable

/**
 * 动态的适配器
 */
@Layout(R.layout.adapter_feed)
class FeekAdapter(context: Context?, data: MutableList<FeekDto>?) : HolderAdapter<FeekDto>(context, data) {

    /**
     * Created on first bind from mContext, then shared by every row's ImageAdapter and by the
     * avatar load.
     */
    var imageLoad: ImageLoader? = null

    override fun generateViewHolder(view: View?): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(holder: RecyclerView.ViewHolder?, position: Int) {
        // generateViewHolder returns only ViewHolders, so this cast holds for holders this adapter
        // created.
        holder as ViewHolders
        if (imageLoad == null) {
            imageLoad = ImageLoader.from(mContext)
        }
        //数据绑定
        val dto = mData[position]

        // Rows are recycled, so reply views left from the previous item must be cleared before new
        // ones are added.
        holder.replysLayout?.removeAllViews()
        holder.replysLayout2?.apply {
            visibility = if (dto.replys != null && dto.replys!!.size > 0) View.VISIBLE else View.GONE
        }

        dto.replys?.let {
            // A list of exactly three replies gets a null appended, and the loop below draws that
            // null as the "more comments" line. Because dto itself is changed, a rebind sees four
            // entries and appends nothing more. Lists of any other size get no marker.
            if (it.size == 3) {
                dto.replys!!.add(null)
            }

            it.forEach { r ->
                val tv = TextView(mContext)
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                tv.layoutParams = lp
                if (r != null) {
                    val ms = StringBuffer("<font color='#345ca7'>${r.sendAccountName}:</font>")
                    ms.append(r.content)
                    tv.text = Html.fromHtml(ms.toString())
                } else {
                    tv.text = Html.fromHtml("<font color='#345ca7'>更多评论></font>")
                }
                holder.replysLayout?.addView(tv)
            }

            holder.replysLayout2?.setViews(holder.mPing)
        }


        applyLikeIcon(holder.mLike, dto.isGood)
        holder.mLike?.setOnClickListener { view ->
            if (Constants.CURRENT_USER == null) {
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                return@setOnClickListener
            } else {
                // The older FeedbackActivity (an AppActivity) hosts this list too: the loading dialog is a BaseMvpActivity1 host's.
                val host = mContext as? BaseMvpActivity1<*, *>
                // host is null when the context is not a BaseMvpActivity1. In that case no dialog
                // is shown and a null dialog is passed to HttpResultCall.
                host?.showLoadingDialog()
                (HttpManage.invokeApi(HttpApiService::class.java, "commentGoods", arrayOf(String::class.java, String::class.java), arrayOf(dto.id.toString(), Preferences.getInstance().userId)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>(host?.progressDialog) {
                    override fun onResult(t: HttpResult<*>?) {
                        // A server message is shown whatever the code is.
                        t?.message?.let {
                            Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
                        }

                        // "1000" counts as a like: a text of "5" becomes "6", the icon switches to
                        // pressed, and dto gets isGood 1 and goodCount 6.
                        if ("1000" == t?.code) {
                            val text = view as TextView
                            // The new count is read back from the view's own text, which bindView
                            // fills from goodCount. It therefore assumes the text is a plain
                            // integer.
                            val likeCount: Int = text.text.toString().toInt() + 1
                            text.text = likeCount.toString()
                            applyLikeIcon(holder.mLike, 1)
                            dto.isGood = 1
                            dto.goodCount = text.text.toString().toInt()
                            replaceFeed(dto, position)
                        } else if ("204" == t?.code) {
                            val text = view as TextView
                            val likeCount: Int = text.text.toString().toInt() - 1
                            text.text = likeCount.toString()
                            applyLikeIcon(holder.mLike, 0)
                            dto.isGood = 0
                            dto.goodCount = text.text.toString().toInt()
                            replaceFeed(dto, position)
                        } else {
                            // Any other code, or a null result, ends here.
                            Toast.makeText(AppApplication.INSTANCE, "点赞失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }


        // The !! throws if any image has a null url.
        val list = ArrayList<String>()
        dto.images?.forEach { item ->
            list.add(item.url!!)
        }

        holder.mImageList?.apply {
            visibility = if (dto.images != null && dto.images!!.size > 0) View.VISIBLE else View.GONE
        }

        holder.mImageList?.adapter = ImageAdapter(mContext, list, imageLoad)
        // Inside this listener, position is the tapped grid cell, not the feed row. The viewer
        // gets the whole url list and that index.
        holder.mImageList?.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    mContext.startActivity(Intent(mContext, PhotoWallsActivity::class.java)
                            .putExtra("list", list)
                            .putExtra("index", position))
                }

        holder.mNickName?.text = dto.sendAccountName
        holder.mPing?.text = dto.replyCount.toString() + ""
        // The click handler later parses this text back as an integer.
        holder.mLike?.text = dto.goodCount.toString() + ""
        // A null or empty school name shows as blank.
        holder.mTimeSouces?.text = if (TextUtils.isEmpty(dto.schoolName)) "" else dto.schoolName
        holder.mTime?.text = formatDateTime(dto.createTime)
        holder.mContent?.text = dto.content

        // The default user icon is used as the placeholder and on load error.
        imageLoad?.placeholder(R.drawable.icon_user_def)?.error(R.drawable.icon_user_def)?.load(dto.sendPortrait, holder.mHeader)
    }

    /**
     * A null is ignored. Otherwise the entry is overwritten, with no notify call, because the
     * row's views were already updated in place.
     */
    fun replaceFeed(data: FeekDto?, position: Int) {
        if (null == data) return
        mData[position] = data
    }

    fun applyLikeIcon(mLike: TextView?, isGood: Int) {
        // isGood 1 selects the pressed icon. Any other value selects the normal one.
        val drawable = getDrawableById(if (isGood == 1) R.drawable.zan_pressed else R.drawable.icon_like_normal)
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
        // its minimum dimensions.
        drawable.setBounds(0, 0, drawable.minimumWidth,
                drawable.minimumHeight)
        mLike?.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Holds one row's views. Each field is tagged with its view id, and all are nullable, so
     * bindView reaches them with safe calls.
     */
    @Suppress("UNCHECKED_CAST")
    inner class ViewHolders(view: View?) : BaseViewHolder(view) {
        //头像
        @ViewIn(R.id.header)
        internal var mHeader: ImageFilterView? = null
        //评论
        @ViewIn(R.id.ping)
        internal var mPing: TextView? = null
        //赞
        @ViewIn(R.id.like)
        internal var mLike: TextView? = null
        // 昵称
        @ViewIn(R.id.nick_name)
        internal var mNickName: TextView? = null
        //  发表源 学校
        @ViewIn(R.id.text_desp)
        internal var mTimeSouces: TextView? = null
        // 内容
        @ViewIn(R.id.content)
        internal var mContent: TextView? = null
        // 发表时间 时间
        @ViewIn(R.id.time)
        internal var mTime: TextView? = null
        // 图片
        @ViewIn(R.id.image_list)
        internal var mImageList: NoScrollGridView<String>? = null

        /**
         * Receives the generated reply TextViews.
         */
        @ViewIn(R.id.replys_layout)
        internal var replysLayout: LinearLayout? = null

        /**
         * The outer reply area, shown only when dto.replys has entries.
         */
        @ViewIn(R.id.replys_layout1)
        internal var replysLayout2: CustomLayout? = null

        init {
            // Every row is given a white background when its holder is created.
            view?.setBackgroundColor(Color.WHITE)
        }
    }
}
