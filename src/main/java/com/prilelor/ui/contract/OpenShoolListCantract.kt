package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.OpenBean

interface OpenShoolListCantract {
    internal interface View : BaseContract.BaseView {
        /**
         * follow, the list and each entry may all be null, so check all three.
         */
        fun setOpenSchoolList(page: Int, follow: Boolean?, oneListBean: List<OpenBean?>?)
    }

    internal interface Presenter : BaseContract.BasePresenter<OpenShoolListCantract.View>
}
