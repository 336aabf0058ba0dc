/*
 * Lists the replies of one comment and adds one trailing row once there are five or more.
 * getItemCount adds that row, getItemViewType marks it as type 1, and onCreateViewHolder inflates
 * item_show_more for it. Reply rows set their content text only after a one-time layout pass, so
 * the content width can use the measured name and separator widths. The trailing row either does
 * nothing when clicked or passes the last reply's parentId to showMoreListener.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.model.dto.FeekDto
import com.prilelor.utils.dp2px

class SubCommentAdapter(
    val context: Context,
    var data: MutableList<FeekDto.ReplysBean>,
    var showMoreListener: ShowMoreListener
) : RecyclerView.Adapter<SubCommentAdapter.ViewHolderInit>() {

    /**
     * The trailing row compares this with the last reply's parentId. While they match, the row
     * shows the fixed text and its click does nothing. It starts at 0.
     */
    var needLoadMoreId: Int = 0

    override fun onBindViewHolder(holder: ViewHolderInit, position: Int) {

        when(holder){

            is ViewHolder ->{
                holder.tvName?.text = data[position].sendAccountName

                holder.tvContent?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        // The listener is removed first so it runs only once. Each bind registers
                        // a new one.
                        holder.tvContent?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        var layoutParamsContent = holder.tvContent?.layoutParams as ConstraintLayout.LayoutParams
                        var layoutParamsName = holder.tvName?.layoutParams as ConstraintLayout.LayoutParams
                        var layoutParamsSplit = holder.tvSplit?.layoutParams as ConstraintLayout.LayoutParams

                        // Only the first row gets a 12 top margin on name and content. Every later
                        // row, and every separator, gets 0.
                        if (position != 0) {
                            layoutParamsContent.topMargin = 0f.dp2px()
                            layoutParamsName.topMargin = 0f.dp2px()
                            layoutParamsSplit.topMargin = 0f.dp2px()
                        } else if (position == 0){
                            layoutParamsContent.topMargin = 12f.dp2px()
                            layoutParamsName.topMargin = 12f.dp2px()
                            layoutParamsSplit.topMargin = 0f.dp2px()
                        }

                        // The content width is the screen width minus the measured name and
                        // separator widths, minus 32f.dp2px(). For example, 1080 - 200 - 40 - 96 =
                        // 744 px if dp2px yields 96.
                        layoutParamsContent.width = (AppApplication.INSTANCE.applicationContext
                            .resources.displayMetrics.widthPixels - holder.tvName!!.measuredWidth - holder.tvSplit!!.measuredWidth - 32f.dp2px())
                        holder.tvContent?.text = data[position].content

                    }

                })

            }
            is ViewHolderMore ->{
                //如果子评论大于5条
                if (data.size > 5){
                    // With more than five replies, the row shows the fixed text and its click does
                    // nothing.
                    holder.tvShowMore?.text = "没有更多了"

                    // Replacing the listener stops a recycled row from still calling onShowMore.
                    holder.tvShowMore?.setOnClickListener(NoopClickListener)
                } else
                    if (needLoadMoreId == data[position-1].parentId){
                    // position - 1 is the last reply, because the trailing row sits one past the
                    // data.
                    holder.tvShowMore?.text = "没有更多了"

                    holder.tvShowMore?.setOnClickListener(NoopClickListenerAlt)
                }else {
                    holder.tvShowMore?.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // data[position - 1] is read when the click happens, not when the row
                            // is bound.
                            showMoreListener.onShowMore( data[position-1].parentId)

                        }

                    })
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderInit {

        return if (viewType == 0){
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sub_comment,parent,false))
        } else
            ViewHolderMore(LayoutInflater.from(context).inflate(R.layout.item_show_more,parent,false))

    }

    override fun getItemCount(): Int {
        return when{
            data == null || data.size == 0 -> 0
            // Five or more replies add one row: 5 gives 6 and 7 gives 8. Four replies give 4, with
            // no trailing row.
            data.size >= 5 -> data.size + 1
            else-> data.size

        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the extra last row is type 1. With fewer than five replies, every row is type 0.
        return if (data.size >= 5 && (position == itemCount - 1) && position != 0) 1 else 0
    }

    open class ViewHolderInit(view: View):RecyclerView.ViewHolder(view)

    class ViewHolder(view: View):ViewHolderInit(view){
        var tvName:TextView? = view.findViewById(R.id.tvName)
        var tvContent:TextView? = view.findViewById(R.id.tvContent)
        var tvSplit:TextView? = view.findViewById(R.id.tvSplit)
    }

    class ViewHolderMore(view: View):ViewHolderInit(view){
        var tvShowMore:TextView? = view.findViewById(R.id.tvShowMore)
    }

    /**
     * 显示更多评论
     */
    interface ShowMoreListener{
        fun onShowMore(commentId:Int);
    }

    object NoopClickListener : View.OnClickListener{
        override fun onClick(v: View?) {
        }
    }

    object NoopClickListenerAlt : View.OnClickListener{
        override fun onClick(v: View?) {
        }
    }
}
