/*
 * Loads one page of the current user's OpenBean list from the myproject endpoint and hands it to
 * the view. loadPage calls showLoading, casts the result of HttpManage.invokeApi to an Observable
 * and passes the subscription to addSubscription. When a result arrives it calls complete first
 * and then setOpenList with the page, the refresh flag and data that may be null.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.OpenBean
import com.prilelor.ui.contract.MyOpenCantract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class MyOpenPresenter : BasePresenterImpl<MyOpenCantract.View>(), MyOpenCantract.Presenter {


    override fun loadPage(page: Int, isRefresh: Boolean?) {
        // The user id is sent twice, once as the first call argument and once inside this map. The
        // page number goes as a string and the page size is fixed at 15.
        var param = HashMap<String, Any>()
        param.put("userId", Preferences.getInstance().userId)
        param.put("page", page.toString())
        param.put("size","15")

        view.showLoading()
        var observer = HttpManage.invokeApi(HttpApiService::class.java,
                "myproject", arrayOf(String::class.java, HashMap::class.java), arrayOf(Preferences.getInstance().userId, param)) as Observable<HttpResult<List<OpenBean>>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<List<OpenBean>>>() {
            override fun onResult(result: HttpResult<List<OpenBean>>?) {
                view.complete()
                view.setOpenList(page, isRefresh, result?.data)
            }
        }))
    }
}
