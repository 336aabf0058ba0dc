/*
 * Paged loading of OpenBean entries: loadPage takes a page and a nullable isRefresh flag, and
 * setOpenList returns the page with a follow flag and list.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.OpenBean

interface MyOpenCantract {
    interface View : BaseContract.BaseView {
        /**
         * follow and the list may be null.
         */
        fun setOpenList(page: Int, follow: Boolean?, oneListBean: List<OpenBean>?)
    }

    interface Presenter : BaseContract.BasePresenter<MyOpenCantract.View> {
        fun loadPage(page: Int, isRefresh: Boolean?)
    }
}
