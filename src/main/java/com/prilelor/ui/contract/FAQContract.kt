package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.FAQBean

interface FAQContract {
    internal interface View : BaseContract.BaseView {
        /**
         * Both the list and its entries may be null.
         */
        fun setData(data: List<FAQBean?>?)
    }

    internal interface Presenter : BaseContract.BasePresenter<FAQContract.View> {
        fun getFaqListData()
    }
}
