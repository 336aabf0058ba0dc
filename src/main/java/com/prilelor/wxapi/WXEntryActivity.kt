/*
 * Receives callbacks from the WeChat SDK for login and sharing. onCreate and onNewIntent register
 * the app id and pass the intent to the API, which calls onReq or onResp. An auth response is
 * handed to Wx to exchange its code. Then, if a share callback is set, errCode is reported as a
 * status. Every path finishes the activity, and the blank white TextView is all that shows
 * meanwhile.
 */
package com.prilelor.wxapi

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import com.prilelor.ui.activity.share.ShareResultCall
import com.prilelor.utils.app.Apkey
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * $ 微信处理界面
 *
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    var api: IWXAPI? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val v = TextView(this)
        v.setBackgroundColor(Color.WHITE)
        setContentView(v)

        val apkey = Apkey.getApkey()
        api = WXAPIFactory.createWXAPI(applicationContext, apkey.getAppId(), false)
        api!!.registerApp(apkey.getAppId())
        api!!.handleIntent(intent, this)
    }


    //当前已经创建了微信分享界面，并进行了分享，此处接受微信分享结果
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent delivered to this reused
        // activity.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(baseReq: BaseReq) {
        // Requests from WeChat are not handled; the activity just closes.
        finish()
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp: BaseResp) {
        try {
            when (resp) {
                is SendAuth.Resp -> {
                    // This only starts the asynchronous token exchange, and its outcome reaches
                    // Wx.call and not this activity.
                    Wx.getInstance().requestAccessToken(resp)
                }
            }
        } finally {
            // In finally, so a status is still reported and the activity still closes if the
            // exchange throws. Auth responses are also reported here whenever a share callback is
            // set.
            if (ShareResultCall.call == null) {
                finish()
                return
            }
            // Codes map as follows: success to 0, user cancel to 1, auth denied to 2, and any
            // other code to -1.
            when (resp.errCode) {
            //被微信拒绝授权
                BaseResp.ErrCode.ERR_AUTH_DENIED  -> {
                    ShareResultCall.call?.reportStatus(2)
                }
            //发送请求被取消
                BaseResp.ErrCode.ERR_USER_CANCEL  -> {
                    ShareResultCall.call?.reportStatus(1)
                }
            //分享成功
                BaseResp.ErrCode.ERR_OK           -> {
                    ShareResultCall.call?.reportStatus(0)
                }
                else                              -> {
                    ShareResultCall.call?.reportStatus(-1)
                }
            }
            finish()
        }
    }
}
