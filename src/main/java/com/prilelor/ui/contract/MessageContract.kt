package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.MessageBean

interface MessageContract {
    internal interface View : BaseContract.BaseView {
        /**
         * follow, the list and each message may all be null.
         */
        fun setMessageList(page: Int, follow: Boolean?, oneListBean: List<MessageBean?>?)
    }

    internal interface Presenter : BaseContract.BasePresenter<MessageContract.View>
}
