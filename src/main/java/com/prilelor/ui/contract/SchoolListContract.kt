/*
 * Paged school loading: loadSchools takes a page, a nullable refresh flag and a city id, and
 * setSchoolList returns the page with a follow flag and list.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.SchoolDto

interface SchoolListContract {
    interface View : BaseContract.BaseView {
        /**
         * follow and the list may be null.
         */
        fun setSchoolList(page: Int, follow: Boolean?, oneListBean: List<SchoolDto>?)
    }

    interface Presenter : BaseContract.BasePresenter<SchoolListContract.View> {
        fun loadSchools(page: Int, refresh: Boolean?, cityId: String)
    }
}
