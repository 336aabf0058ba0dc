/*
 * Fetches a page of the user's collected NewsBean items from newsGoods, passes them to the view
 * and then calls complete. The user id, the page and a fixed size of 10 go positionally as three
 * strings, and the subscription goes to addSubscription.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.NewsBean
import com.prilelor.ui.contract.NewsCollectionCantract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class NewsCollectionPresenter : BasePresenterImpl<NewsCollectionCantract.View>(), NewsCollectionCantract.Presenter {
    override fun loadPage(page: Int, isRefresh: Boolean?) {

        view?.showLoading()
        var observer = HttpManage.invokeApi(HttpApiService::class.java,"newsGoods",
                 arrayOf(String::class.java,String::class.java,String::class.java), arrayOf(Preferences.getInstance().userId,page.toString(),"10")) as Observable<HttpResult<List<NewsBean>>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<List<NewsBean>>>() {
            override fun onResult(t: HttpResult<List<NewsBean>>?) {
                // When the result is null, data reaches the view as null, passed along with page
                // and isRefresh.
                view.setNewsList(page,isRefresh,t?.data)
                view.complete()
            }
        }))

    }
}
