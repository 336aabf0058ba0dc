/*
 * Requests the ad configuration by invoking getAdsConfiguration on HttpApiService through
 * HttpManage's reflective call with the arguments "1" and "1", and subscribes an AdsConfigCallback
 * bound to this fragment to handle the result.
 */
package com.prilelor.ui.fragment

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.model.dto.AdsSettingBean
import com.prilelor.utils.Logcat
import org.tormevel.base.http.HttpResult
import rx.Observable

internal fun IndexFragment.AdsConfigCoroutine() {
    Logcat.d("getAdsConfiguration")
    (HttpManage.invokeMethod(HttpApiService::class.java, "getAdsConfiguration",
            arrayOf(String::class.java, String::class.java), arrayOf("1", "1")) as Observable<HttpResult<List<AdsSettingBean>>>)
            .subscribe(AdsConfigCallback(this@AdsConfigCoroutine))
}
