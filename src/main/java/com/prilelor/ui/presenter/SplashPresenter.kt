/*
 * Builds and sends a splash-screen ad request. loadAd first checks two stored preference values
 * and returns without a request unless both allow it. It then gathers app, network, device,
 * identifier and screen values and hands them to requestAd. requestAd passes all of them
 * positionally to the "showAD" service call and registers the subscription with the base
 * presenter. Whatever result arrives is forwarded to the view's onAdLoaded.
 */
package com.prilelor.ui.presenter

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.base.BasePresenterImpl
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.contract.SplashCantract
import com.prilelor.utils.CommentUtils
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import com.prilelor.utils.md5Hex
import java.net.URLEncoder
import org.tormevel.base.http.HttpResult
import rx.Observable
import rx.Subscription

class SplashPresenter : BasePresenterImpl<SplashCantract.View>(), SplashCantract.Presenter {

    /**
     * Forwards to BasePresenterImpl's addSubscription, naming that supertype explicitly in the
     * super call.
     */
    override fun addSubscription(subscription: Subscription?) {
        super<BasePresenterImpl>.addSubscription(subscription)
    }

    /**
     * Every value is sent in the order declared here, and none is checked or changed before the
     * call.
     */
    override fun requestAd(
            s: String,
            pgn: String,
            appname: String,
            appVersion: String,
            c2s: Int,
            ct: Int,
            ca: Int,
            devt: Int,
            ot: Int,
            ov: String,
            bd: String,
            model: String,
            ua: String,
            mac: String,
            imei: String,
            imei_md5: String,
            oaid: String,
            android_id: String,
            w: Int,
            h: Int,
            ppi: Int,
            width: Int,
            height: Int,
            v: String
    ) {
        // The parameter type array and the argument array must stay aligned entry by entry, 24
        // each, with Kotlin Int given as Int::class.java. Adding, removing or reordering a
        // parameter means editing both arrays the same way.
        addSubscription((HttpManage.callApi(HttpApiService::class.java, "showAD", arrayOf(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, String::class.java)
                , arrayOf(s, pgn, appname, appVersion, c2s, ct, ca, devt, ot, ov, bd, model, ua, mac, imei, imei_md5, oaid, android_id, w, h, ppi, width, height, v)) as Observable<HttpResult<SspAdDto>>)
                .subscribe(object : HttpResultCall<HttpResult<SspAdDto>>() {
                    // Runs for every result handed to the callback, including null. The view
                    // receives it unchanged, so handling of null or empty ad data is left to
                    // onAdLoaded.
                    override fun onResult(result: HttpResult<SspAdDto>?) {
                        Logcat.d("\t0909\tSplashPresenter --> onCompleted: 哈哈哈哈\nresult?.data = ${result?.data} android_id:$oaid")
                        view.onAdLoaded(result)

                    }
                })
        )
    }

    /**
     * sIdOfAd is sent unchanged as the first request argument.
     */
    fun loadAd(sIdOfAd: String) {
        // Both conditions are required. For example, TYPE_5 true but an empty SSP_INDEX_SPLASH
        // gives false, and the method returns at the check below without any request.
        var isCanLoadAd = (Preferences.getInstance().getBoolean("TYPE_5",false)) &&
            !TextUtils.isEmpty(Preferences.getInstance().getString2("SSP_INDEX_SPLASH",""));

        // 从SP缓存获取是否可以加载广告
        if (!isCanLoadAd)
            return
        val pgn = AppApplication.INSTANCE.packageName
        val appname =AppApplication.INSTANCE.resources.getString(R.string.app_name)
        // appVersion here and v below are fixed strings. They are not read from the installed
        // package.
        val appVersion = "3.1.7"
        val c2s = 1
        val ct = CommentUtils.getCT();
        val ca = CommentUtils.getNetOperator()
        val devt = 1
        val ot = 2
        val ov = Build.VERSION.RELEASE;
        val bd = Build.MANUFACTURER ?: ""
        // The model name is URL-encoded as UTF-8, so a space becomes "+". It is sent in the model
        // position of requestAd.
        val deviceName = URLEncoder.encode(Build.MODEL, "UTF-8") ?: ""
        val ua = AppApplication.user_Agent
        // The MAC text comes from the current Wi-Fi connection info and is upper-cased before
        // sending.
        val mac = (AppApplication.INSTANCE.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress.toUpperCase() ?: ""
        val imei = AppApplication.imei ?: ""
        // The hex digest is computed from the imei value on the line above, after its fallback.
        val imei_md5 = imei.md5Hex()
        val oaid = AppApplication.SSP_OAID ?: ""
        val android_id = AppApplication.SSP_AAID ?: ""
        // width/w and height/h read the same display metrics, so each pair carries the same pixel
        // count, e.g. 1080 for both width values. ppi is the screen density in dots per inch.
        val width = AppApplication.INSTANCE.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        val height = AppApplication.INSTANCE.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        val w =AppApplication.INSTANCE.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        val h = AppApplication.INSTANCE.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        val ppi =AppApplication.INSTANCE.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        val v = "1.2";
        // Arguments go in positionally, and deviceName fills the model parameter.
        requestAd(sIdOfAd,
                pgn,
                appname,
                appVersion,
                c2s,
                ct,
                ca,
                devt,
                ot,
                ov,
                bd,
                deviceName,
                ua,
                mac,
                imei,
                imei_md5,
                oaid,
                android_id,
                w,
                h,
                ppi,
                width,
                height,
                v
        )
    }

}
