/*
 * Starts the reserved washing machine for the current order from a debounced click: it shows the
 * refresh spinner, refreshes the screen, marks it for a later refresh, logs a tracking event and
 * asks the presenter to start the reservation.
 */
package com.prilelor.ui.activity

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilelor.R
import com.prilelor.ui.widget.NoDoubleOnclickLister
import com.prilelor.utils.data.Preferences
import org.tormevel.track.Tracker

class OrderRefreshClickListener(internalTime: Int, private val activity: MOrderDetailsActivity)
    : NoDoubleOnclickLister(internalTime) {

    override fun onNoDoubleClick(v: View) {
        activity.findViewById<SwipeRefreshLayout>(R.id.order_details_rootview).isRefreshing = true
        activity.onRefresh()
        activity.needRefresh = true
        Tracker.getInstance(activity.applicationContext).trackMethodInvoke("订单详情页", "启动洗衣机")
        // Throws if orderBean, its orderNo or orderId is null.
        activity.presenter.startReservation(activity.orderBean?.orderNo!!,
                activity.orderId!!, Preferences.getInstance().userId)
    }
}
