/*
 * Binds a list of news comments into a RecyclerView and adds one extra footer row after them. Each
 * comment row shows the author's avatar, name, school, text, like count, a relative age and a
 * nested list of replies. getItemCount counts the footer, getItemViewType marks the last position
 * as the footer, onCreateViewHolder inflates a separate layout for it, and onBindViewHolder leaves
 * it untouched. Like and reply taps go to OnLikeListener with the row position, and each bound row
 * builds its own SubCommentAdapter, passing it needLoadMoreId and showMoreListener.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.prilelor.R
import com.prilelor.model.dto.NewPingBean
import com.prilelor.utils.ImageLoader
import java.text.SimpleDateFormat

class NewsCommentAdapter(
        val context: Context,
        var data: List<NewPingBean>,
        val onLikeListener: NewsCommentAdapter.OnLikeListener,
        val showMoreListener: SubCommentAdapter.ShowMoreListener
) : RecyclerView.Adapter<NewsCommentAdapter.ViewHolder>() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    //需要加载显示更多的那条回复评论的评论Id
    var needLoadMoreId = 0


    override fun onBindViewHolder(holder: NewsCommentAdapter.ViewHolder, position: Int) {
        // The footer sits at position data.size and has no bean behind it, so indexing data there
        // would throw; the whole body is skipped for it.
        if (position != this.data.size) {
            val bean = data[position]

            ImageLoader.from(context).error(R.drawable.default_header).loadUrl(data[position].userPortrait, holder.ivHeader)
            holder.tvName?.text = bean.userAccountName
            holder.tvContent?.text = bean.content
            holder.tvSchool?.text = bean.schoolName
            holder.tvPraiseCount?.text = bean.goodCount.toString()

            holder.ivPraise?.setOnClickListener {
                // The position passed is the adapter position at bind time, which equals the index
                // into data for every non-footer row.
                onLikeListener.onPraise(position)
            }

            holder.ivReply?.setOnClickListener {
                onLikeListener.onReply(position)
            }

            // createTime is compared with System.currentTimeMillis(), so it is epoch milliseconds;
            // zero or negative values show the unknown-time text instead.
            if (bean.createTime > 0) {
                val diff = System.currentTimeMillis() - bean.createTime
                // Branches run from the largest unit down and the first match wins, with integer
                // division truncating. For example, a diff of 90,000,000 ms is above DayLeft
                // (86,400,000) but not YearLeft, and 90,000,000 / 86,400,000 = 1, so the row shows
                // 1天前.
                when {
                    diff > YearLeft -> {//时间距离超过一年
                        val time = diff / YearLeft
                        holder.tvTime?.text = "${time}" + "年前"
                    }
                    diff > DayLeft -> {//时间距离超过一天
                        val time = diff / DayLeft
                        holder.tvTime?.text = "${time}" + "天前"
                    }
                    diff > HourLeft -> {//时间距离超过一小时
                        val time = diff / HourLeft
                        holder.tvTime?.text = "${time}" + "小时前"
                    }
                    diff > MinuterLeft -> {//时间距离超过一分钟
                        val time = diff / MinuterLeft
                        holder.tvTime?.text = "${time}" + "分钟前"
                    }
                    // This branch also catches a negative diff, when createTime is later than the
                    // device clock.
                    diff <= MinuterLeft -> {
                        holder.tvTime?.text = "刚刚"
                    }
                }
            } else {
                holder.tvTime?.text = "未知时间"
            }

            //处理评论回复

            if (data[position].comments != null) {
                // A new adapter and layout manager are made on every bind, and needLoadMoreId is
                // copied at that moment, so later changes to it only show after the row is bound
                // again.
                val adapter = SubCommentAdapter(context, data[position].comments, showMoreListener)
                adapter.needLoadMoreId = needLoadMoreId
                holder.rcvComments?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                holder.rcvComments?.adapter = adapter
            } else {
                // Clearing the adapter stops a recycled holder from still showing the replies of
                // the row it last displayed.
                holder.rcvComments?.adapter = null
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsCommentAdapter.ViewHolder {
        // viewType comes from getItemViewType, so any value other than NormalType (only FooterType
        // in practice) gets the no-content layout.
        if (viewType == NormalType) {
            val v = LayoutInflater.from(context).inflate(R.layout.item_news_comments, parent, false)
            return ViewHolder(v)
        }
        val v = LayoutInflater.from(context).inflate(R.layout.item_news_comments_no, parent, false)
        return ViewHolder(v)
    }


    override fun getItemCount(): Int {
        // The extra 1 is the footer, so an empty data list still yields one row.
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == this.data.size) {
            FooterType
        } else {
            NormalType
        }
    }

    /**
     * findViewById returns null when the inflated layout lacks an id, and every use of these
     * fields goes through ?., so missing views are simply skipped.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivHeader: RoundedImageView? = null
        var tvName: TextView? = null
        var tvSchool: TextView? = null
        var tvContent: TextView? = null
        var tvTime: TextView? = null
        var tvPraiseCount: TextView? = null
        var ivReply: ImageView? = null
        var ivPraise: ImageView? = null
        var rcvComments: RecyclerView? = null
        init {
            ivHeader = view.findViewById(R.id.ivHeader)
            tvName = view.findViewById(R.id.tvName)
            tvSchool = view.findViewById(R.id.tvSchool)
            tvContent = view.findViewById(R.id.tvContent)
            tvTime = view.findViewById(R.id.tvTime)
            tvPraiseCount = view.findViewById(R.id.tvPraiseCount)
            ivReply = view.findViewById(R.id.ivReply)
            ivPraise = view.findViewById(R.id.ivPraise)
            rcvComments = view.findViewById(R.id.rcvComments)
        }

    }

    interface OnLikeListener{
        fun onPraise(position:Int)
        fun onReply(position:Int)
    }

    /**
     * Durations are in milliseconds; a year is a fixed 365 days, with no leap-year handling.
     */
    companion object {
        //一年
        private const val YearLeft: Long = 365L * 24 * 60 * 60 * 1000
        //一天
        private const val DayLeft: Long = 24L * 60 * 60 * 1000
        //一小时
        private const val HourLeft: Long = 60 * 60 * 1000
        //一分钟
        private const val MinuterLeft: Long = 60 * 1000
        //Type:列表展示内容
        private const val NormalType = 1
        /**
         * FooterType is the value getItemViewType returns for position data.size.
         */
        private const val FooterType = 0
    }

}
