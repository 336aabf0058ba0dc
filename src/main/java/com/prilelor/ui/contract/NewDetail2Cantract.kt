/*
 * Declares an empty presenter and view pair that add nothing to the base contract.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface NewDetail2Cantract {
    interface Presenter : BaseContract.BasePresenter<NewDetail2Cantract.View>
    interface View : BaseContract.BaseView
}
