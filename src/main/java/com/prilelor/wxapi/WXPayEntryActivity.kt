/*
 * Receives WeChat payment results and passes them on to the app. onCreate and onNewIntent register
 * the app id and give the intent to the API. onResp turns a pay response into a broadcast with
 * action packageName + ".pay.wx" and the errCode under "result", then closes.
 */
package com.prilelor.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prilelor.utils.app.Apkey
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    var api: IWXAPI? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val apkey = Apkey.getApkey()
        api = WXAPIFactory.createWXAPI(applicationContext, apkey.getAppId())

        api!!.registerApp(apkey.getAppId())

        api!!.handleIntent(intent, this)

    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)
        // The newest intent is set first, so getIntent matches what is being handled.
        api!!.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(req: BaseReq) {
    }

    // 微信OpenAPI处理完成后的回调
    override fun onResp(resp: BaseResp) {

        // Responses of other types are neither broadcast nor closed here.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val intent = Intent(packageName + ".pay.wx")
            intent.putExtra("result", resp.errCode)
            // This is a normal Context broadcast, not LocalBroadcastManager, so receivers must be
            // registered with a Context.
            sendBroadcast(intent)
            finish()
        }
    }
}
