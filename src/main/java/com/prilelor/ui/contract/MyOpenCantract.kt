package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.OpenBean

interface MyOpenCantract {
    internal interface View : BaseContract.BaseView {
        /**
         * follow, the list and each entry may all be null.
         */
        fun setOpenList(page: Int, follow: Boolean?, oneListBean: List<OpenBean?>?)
    }

    internal interface Presenter : BaseContract.BasePresenter<MyOpenCantract.View>
}
