/*
 * Shows Recharge records with coin amount, payment method, recharge number, time, and a price
 * whose text and color depend on status. bindView fills all text through ViewHolders.bindText,
 * then fetches the price view again with findView to color it.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.Recharge
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.formatDateMinute
import com.prilelor.utils.getStringFormatted
import org.tormevel.base.annotation.Layout
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_recharge)
class RechargeAdaoter(context: Context, data: List<Recharge>)
    : HolderAdapter<Recharge>(context, data) {

    override fun bindView(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val bean = mData[i]
        val history = viewHolder as ViewHolders


        history.bindText(R.id.name, getStringFormatted(R.string.rechargestyle, PhoneUtil.formatMoney(bean.nebulaCoin)))
        // payType 1 and 2 map to fixed labels. Any other value, including 0, shows the fallback
        // label.
        history.bindText(R.id.payType, getStringFormatted(R.string.rechargeTypestyle, when (bean.payType) {
            1 -> "支付宝"
            2 -> "微信"
            else -> "未知"
        }))
        history.bindText(R.id.tv, getStringFormatted(R.string.rechargeOrderNostyle, bean.rechargeNo))
        history.bindText(R.id.time, formatDateMinute(bean.createTime))
        // Status 0 replaces the price with a cancellation label. Any other status shows the
        // formatted price behind a currency sign.
        history.bindText(R.id.price, if (bean.status == 0) "取消充值" else "￥" + PhoneUtil.formatMoney("${bean.price}"))
        val textView = history.findView<TextView>(R.id.price)
        // This uses the same status test as the text above. Status 0 gets a fixed hex color and
        // every other status gets color_blue1.
        textView.setTextColor(if (bean.status == 0) Color.parseColor("#CDAB52") else mContext.resources.getColor(R.color.color_blue1))
    }


    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    inner class ViewHolders(view: View) : HolderAdapter<Recharge>.BaseViewHolder(view) {

        fun <T : View> findView(id: Int): T {
            return itemView.findViewById(id)
        }

        /**
         * Text is written only if the view with this id is a TextView; other views are skipped.
         */
        fun bindText(id: Int, data: String) {
            val mTv = findView<View>(id)
            if (mTv is TextView) {
                mTv.text = data
            }
        }

    }


}
