/*
 * Renders OrderBean rows: a status label whose text and color depend on the numeric status, plus
 * the creation time, order number and baseName. bindView picks a branch in a when on bean.status,
 * then fills the three fixed fields. generateViewHolder supplies the ViewHolders type that
 * bindView casts to.
 */
package com.prilelor.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.prilelor.R
import com.prilelor.dto.OrderBean
import com.prilelor.utils.formatTime
import org.tormevel.base.annotation.Layout
import org.tormevel.base.annotation.ViewIn
import org.tormevel.ui.widget.adapter.HolderAdapter

@Layout(R.layout.adapter_order_item)
class OrderListAdapter(context: Context, data: MutableList<OrderBean>) :
        HolderAdapter<OrderBean>(context, data) {

    override fun bindView(viewHolder: RecyclerView.ViewHolder, position: Int) {
        var bean = mData[position]
        // This bare cast smart-casts viewHolder for the rest of the method, which is why later
        // lines reach its fields without repeating the cast. It throws if a holder of another type
        // is passed.
        viewHolder as ViewHolders
        // Statuses 0 to 13 each set both text and color. A value outside that range matches no
        // branch, so the row keeps the label it held before.
        when(bean.status){
            0 ->{
                (viewHolder as ViewHolders).mOrderStatus?.text = "无效订单"
                (viewHolder as ViewHolders).mOrderStatus?.setTextColor(Color.parseColor("#6684EA"))
            }

            1 ->{
                (viewHolder as ViewHolders).mOrderStatus?.text = "未支付"
                (viewHolder as ViewHolders).mOrderStatus?.setTextColor(Color.parseColor("#F12626"))
            }

            2 ->{
                (viewHolder as ViewHolders).mOrderStatus!!.text = "支付失败"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }

            // Status 3 is split further by orderFrom: 1 and 2 get fixed labels, and any other
            // value shows washStatusString from the bean. All three cases use the same green.
            3 ->{
                //根据订单来源显示状态
                viewHolder.mOrderStatus!!.text  =
                        if (bean.orderFrom == 1){
                            "已超时"
                        }else if (bean.orderFrom == 2){
                            "已预约，未洗衣"
                        }else{
                            bean.washStatusString
                        }
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#08c847"))
            }

            // Status 4 always shows washStatusString, whatever orderFrom is.
            4 ->{
                viewHolder.mOrderStatus!!.text = bean.washStatusString
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#08c847"))
            }
            5 ->{ //已完成
                viewHolder.mOrderStatus!!.text = "已完成"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }
            6 ->{ //申请退款
                viewHolder.mOrderStatus!!.text = "申请退款中"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
            }
            // Status 7 shows the same label and color as status 6.
            7 ->{
                viewHolder.mOrderStatus!!.text = "申请退款中"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
            }
            8 ->{   //退款失败
                viewHolder.mOrderStatus!!.text = "退款失败"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
            }
            9 ->{ //已退款
                viewHolder.mOrderStatus!!.text = "已退款"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }
            10 ->{  //订单超时
                viewHolder.mOrderStatus!!.text = "订单超时"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }
            11 ->{  //支付超时
                viewHolder.mOrderStatus!!.text = "支付超时"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }
            12 ->{  //订单已取消
                viewHolder.mOrderStatus!!.text = "订单已取消"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#999999"))
            }
            13 ->{  //拒绝退款
                viewHolder.mOrderStatus!!.text = "拒绝退款"
                (viewHolder as ViewHolders).mOrderStatus!!.setTextColor(Color.parseColor("#6684EA"))
            }

        }
        // These three fields are set after the when for every status, so they do not depend on
        // which branch ran. createTime goes through the formatTime extension, and the order number
        // is placed after a fixed label.
        viewHolder.mOrderTime!!.text = bean.createTime.formatTime()
        viewHolder.mOrderNum!!.text = "订单号码：${bean.orderNo}"
        viewHolder.mOrderAddress!!.text = bean.baseName
    }

    override fun generateViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolders(view)
    }

    inner class ViewHolders(view: View) : HolderAdapter<OrderBean>.BaseViewHolder(view){
        @ViewIn(R.id.order_time)
        internal var mOrderTime: TextView? = null
        @ViewIn(R.id.order_num)
        internal var mOrderNum: TextView? = null
        @ViewIn(R.id.order_status)
        internal var mOrderStatus: TextView? = null
        @ViewIn(R.id.order_address)
        internal var mOrderAddress: TextView? = null

        /**
         * White background is set once per holder, not on every bind.
         */
        init {
            view.setBackgroundColor(Color.WHITE)
        }
    }
}
