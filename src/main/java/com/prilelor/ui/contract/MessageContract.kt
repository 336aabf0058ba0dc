/*
 * Paged message loading: loadMessages takes a page and a nullable refresh flag, and setMessageList
 * hands back the page with a follow flag and a list of MessageBean.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.MessageBean

interface MessageContract {
    interface View : BaseContract.BaseView {
        /**
         * follow and the list may be null.
         */
        fun setMessageList(page: Int, follow: Boolean?, oneListBean: List<MessageBean>?)
    }

    interface Presenter : BaseContract.BasePresenter<MessageContract.View> {
        fun loadMessages(page: Int, refresh: Boolean?)
    }
}
