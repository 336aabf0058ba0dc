/*
 * Paged loading of collected news: loadPage takes a page and a nullable isRefresh flag, and
 * setNewsList returns the page with a follow flag and NewsBean list.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.NewsBean

interface NewsCollectionCantract {
    interface View : BaseContract.BaseView {
        /**
         * follow and the list may be null.
         */
        fun setNewsList(page: Int, follow: Boolean?, oneListBean: List<NewsBean>?)
    }

    interface Presenter : BaseContract.BasePresenter<NewsCollectionCantract.View> {
        fun loadPage(page: Int, isRefresh: Boolean?)
    }
}
