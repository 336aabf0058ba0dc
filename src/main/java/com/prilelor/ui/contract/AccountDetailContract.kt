/*
 * Pairs two paged loads, purchases and recharges, with one view setter; count and page size each
 * request, and isRefresh may be null.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface AccountDetailContract {
    interface Presenter : BaseContract.BasePresenter<AccountDetailContract.View> {
        fun loadPurchases(count: Int, page: Int, isRefresh: Boolean?)
        fun loadRecharges(count: Int, page: Int, isRefresh: Boolean?)
    }
    interface View : BaseContract.BaseView {
        /**
         * One setter serves both loads, so type keeps their lists apart; follow and the list may
         * be null.
         */
        fun setDetailList(type: Int, page: Int, follow: Boolean?, oneListBean: List<Any>?)
    }
}
