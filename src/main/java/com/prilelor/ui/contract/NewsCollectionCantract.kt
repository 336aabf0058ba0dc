package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.NewsBean

interface NewsCollectionCantract {
    internal interface View : BaseContract.BaseView {
        /**
         * follow, the list and each entry may all be null.
         */
        fun setNewsList(page: Int, follow: Boolean?, oneListBean: List<NewsBean?>?)
    }

    internal interface Presenter : BaseContract.BasePresenter<NewsCollectionCantract.View>
}
