/*
 * Fetches the FAQ list for this app's key and passes it to an FAQContract view.
 */
package com.prilelor.ui.presenter

import com.prilelor.AppApplication
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.FAQBean
import com.prilelor.ui.contract.FAQContract
import org.tormevel.base.http.HttpResult
import rx.Observable

class FAQPresenter : BasePresenterImpl<FAQContract.View>(), FAQContract.Presenter {

    override fun getFaqListData() {
        view.showLoading()
        // appKey() is forced non-null with !!, so a null key throws before any request is sent,
        // after showLoading has already run.
        addSubscription((HttpManage.request(HttpApiService::class.java,"getAppQuestion", arrayOf(String::class.java), arrayOf(AppApplication.INSTANCE.appKey()!!)) as Observable<HttpResult<List<FAQBean>>>)
                .subscribe(object : HttpResultCall<HttpResult<List<FAQBean>>>(){
                    override fun onResult(t: HttpResult<List<FAQBean>>?) {
                        // The view receives the data whatever the result code is, and it may be
                        // null.
                        view.complete()
                        view.setData(t?.data)
                    }

                })
        )

    }

}
