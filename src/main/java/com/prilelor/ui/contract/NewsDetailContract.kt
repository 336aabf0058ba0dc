/*
 * The presenter loads one news item by id, and the view receives it through setDataList as a
 * NewsBean that may be null.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.NewsBean

interface NewsDetailContract {
    interface View : BaseContract.BaseView {
        fun setDataList(newsBean: NewsBean?)
    }

    interface Presenter : BaseContract.BasePresenter<NewsDetailContract.View> {
        fun loadDetail(id: String)
    }
}
