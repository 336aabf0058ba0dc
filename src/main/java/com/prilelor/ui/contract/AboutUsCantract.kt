/*
 * Lets a presenter be asked for about-us content through getContent, which the view receives as a
 * String through setContent.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface AboutUsCantract {
    interface View : BaseContract.BaseView {
        fun setContent(data: String)
    }

    interface Presenter : BaseContract.BasePresenter<AboutUsCantract.View> {
        fun getContent()
    }
}
