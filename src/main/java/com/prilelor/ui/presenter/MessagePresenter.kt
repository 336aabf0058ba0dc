/*
 * Loads one page of notices for the stored user through "userGetNotice" and hands them, with the
 * page and refresh flag, to a MessageContract view.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.MessageBean
import com.prilelor.ui.contract.MessageContract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class MessagePresenter : BasePresenterImpl<MessageContract.View>(), MessageContract.Presenter {

    override fun loadMessages(page: Int, refresh: Boolean?) {
        view?.showLoading()
        // Parameters go as the user id, a fixed "1", the page as text and a page size of "20".
        addSubscription((HttpManage.request(HttpApiService::class.java, "userGetNotice",
                arrayOf(String::class.java,String::class.java,String::class.java,String::class.java),
                arrayOf(Preferences.instance.userId,"1",page.toString() + "","20") ) as Observable<HttpResult<List<MessageBean>>>)
                .subscribe(object : HttpResultCall<HttpResult <List<MessageBean>>>() {

                    override fun onResult(result: HttpResult <List<MessageBean>>?) {
                        // The list is set before complete(); the data is passed unchecked and may
                        // be null.
                        view.setMessageList(page,refresh,result?.data)
                        view.complete()
                    }

                })
        )
    }
}
