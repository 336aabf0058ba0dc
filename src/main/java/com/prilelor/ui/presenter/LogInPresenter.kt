/*
 * Sends login credentials through the "userLogin" request and returns the UserLoginBean to a
 * LogInCantract view. Unlike the other presenters here, the response is cast to UserLoginBean
 * directly rather than wrapped in HttpResult.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.LoginBean
import com.prilelor.model.dto.UserLoginBean
import com.prilelor.ui.contract.LogInCantract
import rx.Observable

class LogInPresenter : BasePresenterImpl<LogInCantract.View>(), LogInCantract.Presenter {

    override fun login(bean: LoginBean) {
        val obs = HttpManage.request(HttpApiService::class.java, "userLogin",
                arrayOf(LoginBean::class.java), arrayOf(bean)) as Observable<UserLoginBean>
        // The view is reached with safe calls, so a null view skips showLoading and the callbacks
        // without throwing.
        view?.showLoading()
        addSubscription(obs.subscribe(object : HttpResultCall<UserLoginBean>() {

            // The result goes to the view unchecked; the view decides whether the login succeeded.
            override fun onResult(result: UserLoginBean?) {
                view?.complete()
                       view?.onLoginResult(result)
            }

        }))
    }

}
