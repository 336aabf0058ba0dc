/*
 * Binds an ActivityCantract view without making requests of its own; its addSubscription override
 * only delegates to the base class.
 */
package com.prilelor.ui.presenter

import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.ui.contract.ActivityCantract
import rx.Subscription

class Main2Presenter : BasePresenterImpl<ActivityCantract.View>(), ActivityCantract.Presenter {



    override fun addSubscription(subscription: Subscription?) {
        super.addSubscription(subscription)
    }


}
