package com.prilelor.ui.contract

import com.prilelor.model.base.BaseContract
import com.prilelor.model.dto.SspAdDto

import org.tormevel.base.http.HttpResult

interface SplashCantract {
    interface View : BaseContract.BaseView {
        /**
         * A null result can reach the View, so it must handle that case.
         */
        fun onAdLoaded(result: HttpResult<SspAdDto>?)
    }

    interface Presenter : BaseContract.BasePresenter<SplashCantract.View> {
        /**
         * Asks the SSP for an ad of slot s with the device and app fields; the answer goes to
         * View.onAdLoaded.
         */
        fun requestAd(
            s: String, pgn: String, appname: String, appVersion: String, c2s: Int, ct: Int, ca: Int,
            devt: Int, ot: Int, ov: String, bd: String, model: String, ua: String, mac: String,
            imei: String, imei_md5: String, oaid: String, android_id: String, w: Int, h: Int,
            ppi: Int, width: Int, height: Int, v: String
        )
    }
}
