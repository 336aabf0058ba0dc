package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.NewsBean

interface NewsDetailContract {
    internal interface View : BaseContract.BaseView {
        /**
         * newsBean may be null, so the View must handle a missing item.
         */
        fun setDataList(newsBean: NewsBean?)
    }

    internal interface Presenter : BaseContract.BasePresenter<NewsDetailContract.View>
}
