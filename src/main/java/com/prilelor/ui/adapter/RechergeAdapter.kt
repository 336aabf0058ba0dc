/*
 * Picker for recharge packages. Each package's coin amount and price appear in a tile of fixed
 * size, and one selected tile is highlighted. setData replaces the list and resets the selection
 * to the first item. A tap on a tile stores its position in selectIndex and redraws all tiles, and
 * onBindViewHolder restyles each tile through setItemChecked. selectData reads the chosen package,
 * so setData must have supplied a non-empty list first.
 */
package com.prilelor.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.prilelor.R
import com.prilelor.model.dto.RechargePackage
import com.prilelor.utils.PhoneUtil
import com.prilelor.utils.getColorById
import com.prilelor.utils.getDimensionPixelSizeById
import com.prilelor.utils.app.getScreenWH

class RechergeAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var rechargePackages: List<RechargePackage>? = null
    var selectIndex = 0
        private set

    /**
     * Half of getScreenWH()[0] after two px_16 margins and one px_20 gap. With 1080, 16 and 20
     * this gives (1080 - 32 - 20) / 2 = 514.
     */
    private var itemWidth = (getScreenWH()[0] - getDimensionPixelSizeById(R.dimen.px_16) * 2 -
            getDimensionPixelSizeById(R.dimen.px_20)) / 2
    /**
     * The height keeps a 77.5:160 ratio to the width and is truncated: 514 * 77.5 / 160 = 248.96,
     * so 248.
     */
    private var itemHeight = (itemWidth * 77.5 / 160).toInt()
    /**
     * Template LayoutParams; each item view receives its own copy.
     */
    internal var params = RecyclerView.LayoutParams(itemWidth, itemHeight)

    /**
     * The count is zero until setData runs, so no bind happens while rechargePackages is null.
     */
    override fun getItemCount(): Int = rechargePackages?.size ?: 0

    //获取当前选中的item
    val selectData: RechargePackage
        get() = rechargePackages!![selectIndex]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(mContext, R.layout.adapter_recherge, null)
        return ViewHolders(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rp = rechargePackages!![position]
        val holders = holder as ViewHolders
        holders.bindText(R.id.xing, "${PhoneUtil.formatMoney(rp.nebulaCoin)}元")
        holders.bindText(R.id.price, "￥${PhoneUtil.formatMoney(rp.price)}")

        holder.itemView.setOnClickListener { view ->
            selectIndex = position
            notifyDataSetChanged()
        }
        // Each tile gets its own copy of params. The view was inflated with a null parent, so it
        // has no layout params of its own.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(params)
        setItemChecked(holder.itemView as LinearLayout, selectIndex == position)
    }

    /**
     * The first two children are taken to be the coin text and the price text, and each is
     * recolored only if it is a TextView. The background switches between the two button shapes.
     */
    fun setItemChecked(view: LinearLayout, checked: Boolean) {
        if (view.getChildAt(0) is TextView) {
            val textView = view.getChildAt(0) as TextView
            textView.setTextColor(if (checked) getColorById(R.color.white) else getColorById(R.color.colorblue))
        }
        if (view.getChildAt(1) is TextView) {
            val textView = view.getChildAt(1) as TextView
            textView.setTextColor(if (checked) getColorById(R.color.white) else Color.parseColor("#9b9b9b"))
        }
        view.setBackgroundResource(if (checked) R.drawable.button_shape else R.drawable.button_shape_register)
    }

    fun setData(data: List<RechargePackage>) {
        rechargePackages = data
        // The selection goes back to the first package of the new list.
        selectIndex = 0
        notifyDataSetChanged()
    }

    inner class ViewHolders(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindText(@IdRes res: Int, data: String) {
            val mTv = itemView.findViewById<View>(res)
            if (mTv is TextView) {
                mTv.text = data
            }
        }
    }


}
