package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.OpenBean

interface OpenShoolListCantract {
    interface View : BaseContract.BaseView {
        /**
         * follow and the list may be null, so check both.
         */
        fun setOpenSchoolList(page: Int, follow: Boolean?, oneListBean: List<OpenBean>?)
    }

    interface Presenter : BaseContract.BasePresenter<OpenShoolListCantract.View> {
        fun loadPage(page: Int, isRefresh: Boolean?)
    }
}
