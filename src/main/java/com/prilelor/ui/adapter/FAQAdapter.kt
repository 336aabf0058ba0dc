/*
 * Lists FAQ entries, with each entry's title in the ask view and its content in the answer view.
 */
package com.prilelor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.FAQBean
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_faq)
@SuppressLint("NonConstantResourceId")
class FAQAdapter(context: Context, data: MutableList<FAQBean>) : HolderAdapter<FAQBean>(context, data) {

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return Holder(view)
    }

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        viewHolder as Holder
        // The !! throws if the ask or answer field was never filled when the holder was created.
        viewHolder.ask!!.text = bean.title
        viewHolder.answer!!.text = bean.content
    }

    inner class Holder(view: View) : BaseViewHolder(view) {

        @ViewIn(R.id.ask)
        internal var ask: TextView? = null
            /**
             * Other code can read the view but cannot replace it.
             */
            private set

        @ViewIn(R.id.answer)
        internal var answer: TextView? = null
            private set

    }

}
