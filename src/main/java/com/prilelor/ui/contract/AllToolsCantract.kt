/*
 * Declares an empty view and presenter pair that add nothing to the base contract.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract

interface AllToolsCantract {
    interface View : BaseContract.BaseView
    interface Presenter : BaseContract.BasePresenter<AllToolsCantract.View>
}
