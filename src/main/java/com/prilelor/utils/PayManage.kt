/*
 * Reports whether WeChat is installed, after creating a WeChat API handle with the app id from
 * Apkey and registering that id.
 */
package com.prilelor.utils

import android.content.Context
import com.prilelor.utils.app.Apkey
import com.tencent.mm.opensdk.openapi.WXAPIFactory

fun Context.isWeChatInstalled(): Boolean {
    val apkey = Apkey.getApkey()
    val msgApi = WXAPIFactory.createWXAPI(applicationContext, apkey.appId)
    msgApi.registerApp(apkey.appId)
    return msgApi.isWXAppInstalled
}
