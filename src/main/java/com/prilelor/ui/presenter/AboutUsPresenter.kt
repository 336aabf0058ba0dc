/*
 * Fetches the about text through the "app$about" service call, which takes no arguments. Loading
 * is shown first; when the result arrives the view is completed and given the text with every CRLF
 * pair removed.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.Dto
import com.prilelor.ui.contract.AboutUsCantract
import org.tormevel.base.http.HttpResult
import rx.Observable

class AboutUsPresenter :BasePresenterImpl<AboutUsCantract.View>(), AboutUsCantract.Presenter{
    override fun getContent(){
        mView.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "app\$about",
                arrayOf<Class<*>>(), arrayOf<Any?>()) as Observable<HttpResult<Dto>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<*>>(){
            override fun onResult(t: HttpResult<*>?) {
                mView.complete()
                // A null result or null data becomes an empty string, so setContent always gets a
                // non-null value; "a\r\nb" reaches the view as "ab".
                val content=(t?.data as String?) ?: ""
                mView.setContent(content.replace(Regex("\\r\\n"), ""))
            }

        }))
    }

}
