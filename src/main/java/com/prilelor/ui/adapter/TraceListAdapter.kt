/*
 * Shows MessageBean entries as RecyclerView rows, each with its creation time and content.
 * generateViewHolder wraps a row view in ViewHolders, whose two TextView fields are tied to view
 * ids through ViewIn. bindView then takes the entry at the given position from mData and writes
 * its formatted createTime and content into those fields.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilelor.R
import com.prilelor.model.dto.MessageBean
import com.prilelor.utils.formatDateTime

import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

/**
 * Layout names the row layout that each ViewHolders wraps; it must hold both ids used by ViewIn
 * below.
 */
@Layout(R.layout.adapter_message_item)
class TraceListAdapter(context: Context, data: MutableList<MessageBean>) :
    HolderAdapter<MessageBean>(context, data) {
    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    /**
     * The cast and both !! calls throw unless the holder came from generateViewHolder and both
     * TextViews were filled in before binding.
     */
    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holders = viewHolder as ViewHolders
        // position must be a valid index into mData, or the lookup throws.
        val bean = mData[position]
        holders.tvAcceptTime!!.text = formatDateTime(bean.createTime)
        holders.tvAcceptStation!!.text = bean.content
    }

    internal inner class ViewHolders(view: View) : BaseViewHolder(view) {
        @ViewIn(R.id.tvAcceptTime)
        var tvAcceptTime: TextView? = null

        @ViewIn(R.id.tvAcceptStation)
        var tvAcceptStation: TextView? = null
    }
}
