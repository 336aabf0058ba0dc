/*
 * A presenter loads the province list, and cities for a given id; the view receives each list,
 * whose entries may be null.
 */
package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.CityDto

interface AreaContract {
    interface Presenter : BaseContract.BasePresenter<AreaContract.View> {
        fun getProvinceList()
        fun loadCities(id: String)
    }

    interface View : BaseContract.BaseView {
        fun setProvinceData(data: List<CityDto?>)
        fun setCityData(data: List<CityDto?>)
    }
}
