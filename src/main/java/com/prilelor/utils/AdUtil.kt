/*
 * Builds and sends an ad request through a reflective API call. loadAd first checks the "TYPE_5"
 * preference and a non-empty slot id. It then gathers app and device values from AppApplication,
 * Build, the Wi-Fi service and the display metrics, and hands them with fixed codes to requestAd.
 * requestAd calls HttpManage.callApi for "showAD" with a class array and an argument array that
 * must stay the same length and order, and passes the result to the AdListener. getInitRequestMap
 * builds a fresh map of macro keys with starting values.
 */
package com.prilelor.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import com.prilelor.AppApplication
import com.prilelor.R
import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.http.HttpResultCall
import com.prilelor.model.dto.SspAdDto
import com.prilelor.utils.data.Preferences
import org.tormevel.base.http.HttpResult
import rx.Observable
import java.net.URLEncoder

/**
* 广告
 */
@Suppress("UNCHECKED_CAST")
fun requestAd(adListener: AdListener,
              s: String, pgn: String, appname: String, appVersion: String, c2s: Int, ct: Int, ca: Int, devt: Int,
              ot: Int, ov: String, bd: String, model: String, ua: String, mac: String, imei: String, imei_md5: String,
              oaid: String, android_id: String, w: Int, h: Int, ppi: Int,
              width: Int, height: Int, v: String) {
    // showAD 的参数类型，与下方参数依次对应
    val intType = Int::class.java
    // The 24 types are index-aligned with the 24 arguments below: entry i here describes argument
    // i there, and Int parameters use the primitive Int::class.java. Adding, removing or
    // reordering a parameter means changing both arrays together.
    val paramTypes = arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java, String::class.java,
            intType, intType, intType, intType, intType,
            String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            intType, intType, intType, intType, intType,
            String::class.java)
    (HttpManage.callApi(HttpApiService::class.java, "showAD", paramTypes,
            arrayOf<Any?>(s, pgn, appname, appVersion, c2s, ct, ca, devt, ot, ov,
                    bd, model, ua, mac, imei, imei_md5, oaid, android_id, w,
                    h, ppi, width, height, v)) as Observable<HttpResult<SspAdDto>>)
            .subscribe(object : HttpResultCall<HttpResult<SspAdDto>>() {
                // The result, null or not, goes to the listener unchanged; the log line only
                // reports it.
                override fun onResult(result: HttpResult<SspAdDto>?) {
                    Logcat.d("AdUtil --> onCompleted: 哈哈哈哈\nresult?.data = ${result?.data} android_id:$oaid")
                    adListener.onAdResult(result)
                }
            })
}

/**
 * Returns without sending any request when the "TYPE_5" preference is false or sIdOfAd is empty.
 * Otherwise the listener hears back only through requestAd's onResult.
 */
fun loadAd(sIdOfAd: String, width:Int,height:Int, adListener: AdListener) {
    val showAd = (Preferences.instance.getBoolean("TYPE_5", false)) && (!TextUtils.isEmpty(sIdOfAd))
    if (!showAd) return
    /** 平台包名 */
    val appBundle: String = AppApplication.INSTANCE.packageName
    /** 平台名称  */
    val appName: String = AppApplication.INSTANCE.resources.getString(R.string.app_name)
    val connType = CommentUtils.getCT()                       // 联网类型
    /* 运营商 */
    val carrierCa = CommentUtils.getNetOperator()
    val deOsType = 2// 系统类型
    /** 设备系统版本  */
    val devOsv = Build.VERSION.RELEASE;

    val devBrand = Build.MANUFACTURER ?: ""
    // The model is URL-encoded as UTF-8, so a space in it becomes "+". The brand is sent as is.
    val devModel = URLEncoder.encode(Build.MODEL, "UTF-8")  ?: ""
    /** UA  */
    val devUa = AppApplication.User_Agent
    /** 应用广告标识  */
    val devAaid = AppApplication.SSP_AAID ?: ""
    /*  imei */
    val devImei = AppApplication.imei ?: ""
    //设备IMEI号码的MD5
    val devImeiMd5 = devImei.md5Hex()
    /** 应用广告标识  */
    val devOaid = AppApplication.SSP_OAID ?: ""
    // The MAC is read from the current Wi-Fi connection info and upper-cased.
    val wifiManager = AppApplication.INSTANCE.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val devMac = wifiManager.connectionInfo.macAddress.toUpperCase() //MAC 地址
    // devWidth and devHeight are the full screen in pixels. They fill the w and h slots, while the
    // caller's width and height go into the later width and height slots.
    val devWidth = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.widthPixels // 屏幕宽度 像素
    val devHeight = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.heightPixels// 屏幕高度 像素
    val devPpi = AppApplication.INSTANCE.applicationContext.resources.displayMetrics.densityDpi //屏幕密度 dpi

    // Arguments follow requestAd's order. The literals 1, connType, carrierCa, 1 and deOsType fill
    // c2s, ct, ca, devt and ot. devOaid goes into oaid and devAaid into android_id. "3.1.7" and
    // "1.2" fill appVersion and v.
    requestAd(adListener, sIdOfAd, appBundle, appName, "3.1.7", 1, connType, carrierCa, 1,
        deOsType, devOsv, devBrand, devModel, devUa, devMac, devImei, devImeiMd5,
        devOaid, devAaid,
        devWidth,
        devHeight,
        devPpi,
        width,
        height, "1.2")
}

/**
 * A new map from getInitRequestMap on every read.
 */
val initRequestMap: HashMap<String, String>
    @JvmName("initRequestMap") get() = getInitRequestMap()

/**
 * Keys are __NAME__ macros. Only __TS__ gets a computed value, the current epoch milliseconds as a
 * decimal string; every other key is set to "-999".
 */
fun getInitRequestMap(): HashMap<String, String> {
    val initRequestMap: HashMap<String, String> = HashMap<String, String>()
    /*  Request 初始化 */
    initRequestMap["__TS__"] = "${System.currentTimeMillis()}"          //: 广告请求时间戳 long
    initRequestMap["__WIDTH__"] = "-999"            //: 广告宽度 int
    initRequestMap["__HEIGHT__"] = "-999"           // : 广告高度 int
    /*  Touch Input Device */
    initRequestMap["__DOWN_X__"] = "-999"           //: 点击的x坐标 int
    initRequestMap["__DOWN_Y__"] = "-999"           //: 点击的y坐标 int
    initRequestMap["__UP_X__"] = "-999"             // : 点击的x坐标 int
    initRequestMap["__UP_Y__"] = "-999"             //: 点击的y坐标 int
    initRequestMap["__REQ_WIDTH__"] = "-999"        //: 请求宽度int
    initRequestMap["__REQ_HEIGHT__"] = "-999"        //: 请求高度 int
    return initRequestMap
}
