/*
 * The presenter logs in with a LoginBean, and the view receives a UserLoginBean that may be null,
 * so it must check before use.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.LoginBean
import com.prilelor.model.dto.UserLoginBean

interface LogInCantract {
    interface View : BaseContract.BaseView {
        fun onLoginResult(result: UserLoginBean?)
    }

    interface Presenter : BaseContract.BasePresenter<LogInCantract.View> {
        fun login(bean: LoginBean)
    }
}
