/*
 * Shows Purchase records one row each, with name, order number, time and a signed amount. bindView
 * reads the item at the position and writes every field through ViewHolders.bindText.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.Purchase
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.formatDateMinute
import com.prilelor.utils.getStringFormatted
import org.tormevel.base.annotation.Layout
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_purchase)
class PurchaseAdaoter(context: Context, data: List<Purchase>)
    : HolderAdapter<Purchase>(context, data) {

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val bean = mData[i]
        val history = viewHolder as ViewHolders
        // Type 2 rows get a fixed label in place of showName. The same test on the amount line
        // gives them a plus sign and gives every other type a minus.
        val s = if (bean.type == 2) "退款" else bean.showName
        history.bindText(R.id.name, s)
        history.bindText(R.id.tv, getStringFormatted(R.string.rechargeOrderNostyle, bean.orderSn))
        history.bindText(R.id.time, formatDateMinute(bean.createTime))
        // The coin value is turned into a string before formatting, and a currency suffix is
        // appended after it.
        history.bindText(R.id.price, "${if (bean.type == 2) "+" else "-"}${PhoneUtil.formatMoney("${bean.nebulaCoin}")}元")
    }


    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    inner class ViewHolders(view: View) : HolderAdapter<Purchase>.BaseViewHolder(view) {

        fun <T : View> findView(id: Int): T {
            return itemView.findViewById<T>(id)
        }

        /**
         * Text is set only when the view found by this id is a TextView; any other view type is
         * left as it is.
         */
        fun bindText(id: Int, data: String) {
            val mTv = findView<View>(id)
            if (mTv is TextView) {
                mTv.text = data
            }
        }

    }


}
