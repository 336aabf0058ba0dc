/*
 * Loads a page of OpenBean entries for the school in schoolId from the recommend endpoint and
 * passes them to the view. schoolId is read as the first call argument on each request, so it must
 * be set before loadPage runs. The user id, the page and a fixed size of 15 go in the map.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.OpenBean
import com.prilelor.ui.contract.OpenShoolListCantract
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable

class OpenShoolListPresenter : BasePresenterImpl<OpenShoolListCantract.View>(), OpenShoolListCantract.Presenter {

    /**
     * This property is public and mutable. If it is still null when loadPage runs, null is passed
     * as the first argument.
     */
    var schoolId : String? = null
    override fun loadPage(page: Int, isRefresh: Boolean?) {
        var param = HashMap<String, Any>()
        param.put("userId", Preferences.getInstance().userId)
        param.put("page", page.toString())
        param.put("size","15")
        view.showLoading()

        var observer = HttpManage.invokeApi(HttpApiService::class.java,"recommend",
                arrayOf(String::class.java, HashMap::class.java), arrayOf(schoolId, param)) as Observable<HttpResult<List<OpenBean>>>
        addSubscription(observer.subscribe(object : HttpResultCall<HttpResult<List<OpenBean>>>() {
            override fun onResult(result: HttpResult<List<OpenBean>>?) {
                // complete is called before setOpenSchoolList, and the data passed on may be null.
                view.complete()
                view.setOpenSchoolList(page, isRefresh, result?.data)

            }
        }))
    }
}
