/*
 * Draws MessageBean entries as a timeline: each row shows the formatted createTime and the
 * content, with a connecting line above and below. bindView decides which of the two lines are
 * visible from the row's position and itemCount, so the first row has no line above and the last
 * row has none below.
 */
package com.prilelor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.dto.MessageBean
import com.prilelor.utils.formatTime
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_message_item)
class TraceListAdapter(context: Context, data: MutableList<MessageBean>) :
        HolderAdapter<MessageBean>(context, data) {
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder as ViewHolders
        val bean = mData[position]
        // With 3 items, row 0 hides the top line, row 2 hides the bottom line, and row 1 shows
        // both. INVISIBLE keeps the line's space, so the text stays aligned across rows.
        if (position == 0){
            viewHolder.tvBottomLine!!.visibility = View.VISIBLE
            viewHolder.tvTopLine!!.visibility = View.INVISIBLE
        }else if (position == itemCount - 1){
            viewHolder.tvTopLine!!.visibility = View.VISIBLE
            viewHolder.tvBottomLine!!.visibility = View.INVISIBLE
        }else{
            viewHolder.tvTopLine!!.visibility = View.VISIBLE
            viewHolder.tvBottomLine!!.visibility = View.VISIBLE
        }
        // A single item is both first and last, and the first branch has already shown its bottom
        // line. This check must therefore stay after the chain so that it hides both lines.
        if (position == 0 && position == itemCount - 1){
            viewHolder.tvBottomLine!!.visibility = View.INVISIBLE
            viewHolder.tvTopLine!!.visibility = View.INVISIBLE
        }
        viewHolder.tvAcceptTime!!.text = bean.createTime.formatTime()
        viewHolder.tvAcceptStation!!.text = bean.content
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    inner class ViewHolders(view: View): HolderAdapter<MessageBean>.BaseViewHolder(view){
        @ViewIn(R.id.tvAcceptTime)
        var tvAcceptTime: TextView? = null
        @ViewIn(R.id.tvAcceptStation)
        var tvAcceptStation: TextView? = null
        @ViewIn(R.id.tvTopLine)
        var tvTopLine: TextView? = null
        @ViewIn(R.id.tvBottomLine)
        var tvBottomLine: TextView? = null
    }
}
