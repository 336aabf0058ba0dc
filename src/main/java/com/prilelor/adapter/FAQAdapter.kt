/*
 * Shows each FAQBean as a white row, with its title in the ask view and its content in the answer
 * view.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.prilelor.R
import com.prilelor.dto.FAQBean

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * @purpose 常见问题适配器
 */
@Layout(R.layout.adapter_faq)
class FAQAdapter(context: Context, data: List<FAQBean>) : HolderAdapter<FAQBean>(context, data) {


    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return Holder(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val bean = mData[i]
        val holder = viewHolder as Holder
        // The !! throws NullPointerException if either holder field is still null.
        holder.ask!!.text = bean.title
        holder.answer!!.text = bean.content
    }

    inner class Holder(view: View) : HolderAdapter<FAQBean>.BaseViewHolder(view) {
        @ViewIn(R.id.ask)
        internal var ask: TextView? = null
            private set
        @ViewIn(R.id.answer)
        internal var answer: TextView? = null
            private set

        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
