package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface AboutUsCantract {
    /**
     * internal keeps this View and Presenter visible only inside the module.
     */
    internal interface View : BaseContract.BaseView {
        fun setContent(data: String)
    }

    internal interface Presenter : BaseContract.BasePresenter<AboutUsCantract.View> {
        fun getContent()
    }
}
