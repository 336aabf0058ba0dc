/*
 * Shows a list of replies, each with an avatar, nickname, time and school, text and a like count,
 * and handles like taps. bindView fills one recycled holder from mData and attaches a click
 * listener. The listener sends a login prompt to a logged-out user, or otherwise calls the
 * activity's commentGoods API and applies the result to the item. setReplyAt and setLikeIcon keep
 * the stored item and the icon in step with the server's answer.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.constants.Constants
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.FeekDto
import com.prilelor.ui.activity.BaseMvpActivity1
import com.prilelor.ui.activity.LoginActivity
import com.prilelor.utils.ImageLoader
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.formatDateTime
import com.prilelor.utils.getDrawableById
import com.tencent.bugly.crashreport.CrashReport
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.base.http.HttpResult
import org.tormevel.ui.widget.adapter.HolderAdapter
import rx.Observable

@Layout(R.layout.adapter_reply)
class ReplyAdapter(context: Context?, data: MutableList<FeekDto.ReplysBean>?) : HolderAdapter<FeekDto.ReplysBean>(context, data) {

    /**
     * The holder base binds each annotated field to its view id in adapter_reply.
     */
    override fun generateViewHolder(view: View?): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    override fun bindView(holder: RecyclerView.ViewHolder?, position: Int) {
        val holders: ViewHolders = holder as ViewHolders
        val dto: FeekDto.ReplysBean = mData[position]
        // The holder is reused, so any child rows left from an earlier item are cleared first.
        holders.replysLayout?.removeAllViews()
        setLikeIcon(holders.mLike, dto.isGood)
        holders.mLike?.setOnClickListener { view: View ->
            if (Constants.CURRENT_USER == null) {
                // No request is sent without a current user; the tap only opens the login screen.
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            } else ((mContext as BaseMvpActivity1<*, *>).callApi(HttpApiService::class.java, "commentGoods", arrayOf(String::class.java, String::class.java), arrayOf(dto.id.toString(), Preferences.instance.userId)) as Observable<HttpResult<*>>).subscribe(object : HttpResultCall<HttpResult<*>>((mContext as BaseMvpActivity1<*, *>).loadingDialog) {

                override fun onResult(result: HttpResult<*>?) {
                    // A null result or any code other than these two falls through to the failure
                    // toast below.
                    when (result?.code) {
                        "1000" -> {
                            result.message?.let {
                                Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
                            }
                            // The count is taken from the item, not the label: 12 becomes 13.
                            dto.goodCount = (dto.goodCount ?: 0) + 1
                            dto.isGood = 1
                            // Keeps the item up to date, so rebinding after a scroll
                            // shows the same count and icon.
                            setReplyAt(dto, position)
                            // The response can arrive after a scroll has reused this holder for
                            // another row. The view is changed only if the holder still shows this
                            // item, with one added to the position when a header occupies the
                            // first slot. For example, item 3 under a header must be at adapter
                            // position 4.
                            if (holders.adapterPosition == (if (header == null) position else position + 1)) {
                                val tv: TextView = view as TextView
                                tv.text = dto.goodCount.toString()
                                tv.tag = "good"
                                setLikeIcon(holders.mLike, 1)
                            }
                            return
                        }
                        "204" -> {
                            result.message?.let {
                                Toast.makeText(AppApplication.INSTANCE, it, Toast.LENGTH_SHORT).show()
                            }
                            // Code 204 removes the like: 5 becomes 4, and a null count becomes -1.
                            dto.goodCount = (dto.goodCount ?: 0) - 1
                            dto.isGood = 0
                            setReplyAt(dto, position)
                            if (holders.adapterPosition == (if (header == null) position else position + 1)) {
                                val tv: TextView = view as TextView
                                tv.text = dto.goodCount.toString()
                                tv.tag = "good"
                                setLikeIcon(holders.mLike, 0)
                            }
                            return
                        }
                    }
                    // This runs only when neither branch above returned.
                    Toast.makeText(AppApplication.INSTANCE, "点赞失败", Toast.LENGTH_SHORT).show()
                }

            })
        }
        holders.mNickName?.text = dto.sendAccountName
        holders.mLike?.text = dto.goodCount.toString()
        holders.mPing?.visibility = View.GONE
        holders.mTimeSouces?.text = dto.createTime.formatDateTime() + " " + dto.schoolName
        holders.mContent?.text = dto.content
        // The try block reports a failed avatar load, including a missing header view, to the
        // crash reporter, so the rest of the row still shows.
        try {
            ImageLoader.from(mContext).run {
                placeholder(R.drawable.icon_user_def)
                error(R.drawable.icon_user_def)
                load(dto.sendPortrait, holders.mHeader ?: throw NullPointerException(""
                        + "null cannot be cast to non-null type android.widget.ImageView"))
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        } finally {

        }
    }

    /**
     * A null item is ignored. The position must be within mData, or the list's set call throws.
     */
    fun setReplyAt(data: FeekDto.ReplysBean?, position: Int) {
        if (data == null) return
        mData[position] = data
    }

    fun setLikeIcon(mLike: TextView?, good: Int) {
        // Only the value 1 counts as liked. Any other value, such as 0, shows the normal icon.
        val rightDrawable: Drawable = getDrawableById((if (good == 1) R.drawable.zan_pressed else R.drawable.icon_like_normal))
        // setCompoundDrawables draws the drawable at its own bounds, so without this line it would
        // have zero size and stay hidden. The icon is placed on the left of the text.
        rightDrawable.setBounds(0, 0, rightDrawable.minimumWidth, rightDrawable.minimumHeight)
        mLike?.setCompoundDrawables(rightDrawable, null, null, null)
    }

    /**
     * Each field is filled from the view id named in its annotation. A field can be null if the id
     * is absent, which is why the code above uses safe calls.
     */
    inner class ViewHolders(view: View?) : HolderAdapter<FeekDto.ReplysBean>.BaseViewHolder(view) {
        @ViewIn(R.id.header)
        internal var mHeader: ImageView? = null

        @ViewIn(R.id.ping)
        internal var mPing: TextView? = null

        @ViewIn(R.id.like)
        internal var mLike: TextView? = null

        @ViewIn(R.id.nick_name)
        internal var mNickName: TextView? = null

        @ViewIn(R.id.text_desp)
        internal var mTimeSouces: TextView? = null

        @ViewIn(R.id.content)
        internal var mContent: TextView? = null

        @ViewIn(R.id.replys_layout)
        internal var replysLayout: LinearLayout? = null

        init {
            // Every row gets a white background when its holder is created, not on each bind.
            view?.setBackgroundColor(Color.WHITE)
        }
    }
}
