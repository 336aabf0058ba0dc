/*
 * Lets a presenter read the user's school and submit a school id; the view shows a SchoolUser that
 * may be null and is told when submission is done.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.SchoolUser

interface AuthorCantract {
    interface View : BaseContract.BaseView {
        fun setView(data: SchoolUser?)
        fun onAuthorSubmitted()
    }
    interface Presenter : BaseContract.BasePresenter<AuthorCantract.View> {
        fun getUserSchool()
        fun updateSchool(schoolId: String)
    }
}
