/*
 * Loads region lists for the view. getProvinceList requests the "province" call with no arguments,
 * and loadCities requests the "city" call with the given id. Both show loading first and complete
 * the view once the result has been checked.
 */
package com.prilelor.ui.presenter

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.CityDto
import com.prilelor.ui.contract.AreaContract
import org.tormevel.base.http.HttpResult
import rx.Observable

class AreaPresenter:BasePresenterImpl<AreaContract.View>(), AreaContract.Presenter{
    override fun loadCities(id: String) {
        mView.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "city",
                arrayOf<Class<*>>(String::class.java), arrayOf<Any?>(id)) as Observable<HttpResult<List<CityDto>>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<List<CityDto>>>() {
            override fun onResult(result: HttpResult<List<CityDto>>?) {
                // Cities reach the view only when the code is "1000" and the data is non-null.
                // complete runs in every case, so loading ends even when nothing is delivered.
                if (result?.code == "1000") {
                    result?.data?.let { mView.setCityData(it) }
                }
                mView.complete()
            }

        }))
    }

    override fun getProvinceList() {
        mView.showLoading()
        val apiService = HttpManage.request(HttpApiService::class.java, "province",
                arrayOf<Class<*>>(), arrayOf<Any?>()) as Observable<HttpResult<List<CityDto>>>
        addSubscription(apiService.subscribe(object : HttpResultCall<HttpResult<List<CityDto>>>() {
            override fun onResult(t: HttpResult<List<CityDto>>?) {
                // The same rule as for cities applies: provinces are set only on code "1000" with
                // non-null data.
                if (t?.code == "1000"){
                    t?.data?.let { mView.setProvinceData(it) }
                }
                mView.complete()
            }

        }))
    }

}
