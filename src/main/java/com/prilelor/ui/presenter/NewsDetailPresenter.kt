/*
 * Requests one NewsBean through getNewsDetail, sending the id and the current user id as two
 * string arguments. It passes the result's data to setDataList before calling complete, and the
 * subscription goes to addSubscription.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.contract.NewsDetailContract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class NewsDetailPresenter : BasePresenterImpl<NewsDetailContract.View>(), NewsDetailContract.Presenter {
    override fun loadDetail(id: String) {
      view?.showLoading()
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"getNewsDetail",
                arrayOf(String::class.java,String::class.java), arrayOf(id,Preferences.getInstance().userId)) as Observable<HttpResult<NewsBean>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<NewsBean>>() {
            override fun onResult(t: HttpResult<NewsBean>?) {
              // A null result or null data reaches the view as null, and complete runs only after
              // the view has been given the data.
              view.setDataList(t?.data)
                view.complete()
            }
        }))

    }
}
