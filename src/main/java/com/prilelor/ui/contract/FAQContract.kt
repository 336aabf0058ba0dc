/*
 * The presenter fetches the whole FAQ list in one call with no paging, and the view receives it
 * through setData.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.FAQBean

interface FAQContract {
    interface View : BaseContract.BaseView {
        /**
         * The list may be null.
         */
        fun setData(data: List<FAQBean>?)
    }

    interface Presenter : BaseContract.BasePresenter<FAQContract.View> {
        fun getFaqListData()
    }
}
