/*
 * Loads the schools for a city and hands them to the view. Only cityId is sent; page and refresh
 * go back to the view with the list.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.SchoolDto
import com.prilelor.ui.contract.SchoolListContract
import org.tormevel.base.http.HttpResult
import rx.Observable

class SchoolListPresenter : BasePresenterImpl<SchoolListContract.View>(), SchoolListContract.Presenter {
    override fun loadSchools(page: Int, refresh: Boolean?, cityId: String) {
        view?.showLoading()
        addSubscription((HttpManage.request(HttpApiService::class.java, "school", arrayOf<Class<*>>(String::class.java), arrayOf<Any?>(cityId)) as Observable<HttpResult<List<SchoolDto>>>)
                .subscribe(object : HttpResultCall<HttpResult<List<SchoolDto>>>() {
                    override fun onResult(result: HttpResult<List<SchoolDto>>?) {
                        // The data is passed without checking the code, so a failed or null result
                        // reaches the view as a null list.
                        view.setSchoolList(page, refresh, result?.data)
                        view.complete()
                    }

                }))
    }
}
