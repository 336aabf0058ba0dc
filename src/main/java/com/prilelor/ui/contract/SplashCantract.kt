package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.SspAdDto

import org.tormevel.base.http.HttpResult

interface SplashCantract {
    internal interface View : BaseContract.BaseView {
        /**
         * A null result can reach the View, so it must handle that case.
         */
        fun onAdLoaded(result: HttpResult<SspAdDto>?)
    }

    internal interface Presenter : BaseContract.BasePresenter<SplashCantract.View>
}
