/*
 * Sends one ad request, for either the banner or the bottom icon, using the app and device values
 * held in its constructor. load() asks HttpManage to call showAD on HttpApiService, passing the
 * method name, a list of parameter types and a matching list of arguments. It then subscribes an
 * AdResultCallback built with this object, so the reply can reach the activity and read
 * bottomIcon.
 */
package com.prilelor.ui.activity

import com.prilelor.http.HttpApiService
import com.prilelor.http.HttpManage
import com.prilelor.model.dto.SspAdDto
import com.prilelor.utils.Logcat
import org.tormevel.base.http.HttpResult
import rx.Observable

//加载广告（Banner、Icon通用）
class LoadAdLambda(
    val activity: Main2Activity,
    val s: String,
    val pgn: String,
    val appname: String,
    val appVersion: String,
    val c2s: Int,
    val ct: Int,
    val ca: Int,
    val devt: Int,
    val ot: Int,
    val ov: String,
    val bd: String,
    val model: String,
    val ua: String,
    val mac: String,
    val imei: String,
    val imei_md5: String,
    val oaid: String,
    val android_id: String,
    val w: Int,
    val h: Int,
    val ppi: Int,
    val width: Int,
    val height: Int,
    val v: String,
    val bottomIcon: Boolean
) {
    fun load() {
        Logcat.logWithDefaultTag("Main2Activity --> getAdData")
        // Both arrays must match showAD in order and count: 24 types for 24 arguments. Int is used
        // for the ten Int fields (c2s, ct, ca, devt, ot, w, h, ppi, width, height) and String for
        // the other fourteen. A new field must go in at the same position in both arrays.
        // bottomIcon is not sent; it only decides what the callback does with the reply.
        val observable =
            HttpManage.call(
                HttpApiService::class.java,
                "showAD",
                arrayOf(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    String::class.java
                ),
                arrayOf(
                    s,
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
                    model,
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
            ) as Observable<HttpResult<SspAdDto?>>
        // If presenter is null, the safe call skips its argument, so subscribe is never evaluated
        // and no AdResultCallback is attached.
        activity.presenter?.addSubscription(
            observable
                .subscribe(AdResultCallback(this))
        )
    }
}
