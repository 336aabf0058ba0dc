/*
 * Runs the WeChat OAuth login as a chain of three asynchronous OkHttp requests. requestAccessToken
 * exchanges the auth code for a token and openid, checkAccessToken checks them against sns/auth,
 * and fetchUserInfo loads the profile. Each step starts the next from its response callback, so
 * results arrive on an OkHttp background thread. The outcome is reported through the call field,
 * which the caller must set before starting, or results are dropped. A single lazily created
 * instance is shared, and accessToken keeps the last token parsed.
 */
package com.prilelor.wxapi

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.prilelor.utils.app.Apkey
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * $ 微信授权：获取 access token，校验后拉取微信用户信息
 */
class Wx {

    private val  apkey = Apkey.getApkey()

    /**
     * 获取微信用户信息的回调
     */
    interface WxAutherCall {
        // isOk is true only when the profile loaded without an errcode. wxUserBean is null
        // otherwise.
        fun onAuthResult(isOk: Boolean?, wxUserBean: WxUserBean?)
    }

    companion object {
        private var instance: Wx? = null
        fun getInstance(): Wx {
            if (instance == null) {
                instance = Wx()
            }
            return instance!!
        }
    }

    private var accessToken: WxAccessToken? = null
    /**
     * Each network failure or rejected step reports (false, null) through this.
     */
    internal var call: WxAutherCall? = null

    /**
     * 校验token是否存在
     */
    fun checkAccessToken(token: String?, openid: String?) {
        val url =
            "https://api.weixin.qq.com/sns/auth?access_token=$token&openid=$openid"
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (this@Wx.call != null) {
                    this@Wx.call!!.onAuthResult(false, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body
                    val result = JSONObject(responseBody?.string())
                    // getString turns a numeric errcode into text, so 0 matches "0". A missing
                    // errcode or bad JSON lands in the catch, and no callback is made.
                    val errcode = result.getString("errcode")
                    if (errcode == "0") {
                        fetchUserInfo(token, openid)
                    } else {
                        if (this@Wx.call != null) {
                            this@Wx.call!!.onAuthResult(false, null)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 获取用户信息
     */
    fun fetchUserInfo(token: String?, openid: String?) {
        val url =
            "https://api.weixin.qq.com/sns/userinfo?access_token=$token&openid=$openid"
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (this@Wx.call != null) {
                    this@Wx.call!!.onAuthResult(false, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val gson = Gson()
                val body = response.body?.string()
                val userInfo = gson.fromJson(
                    body, WxUserBean::class.java
                )
                // Success needs a parsed bean and no errcode key. For example, {"errcode":40003}
                // still parses to a bean, but the key makes isOk false, so (false, null) is sent.
                val isOk = userInfo != null && !JSONObject(body).has("errcode")
                if (this@Wx.call != null) {
                    this@Wx.call!!.onAuthResult(isOk, if (isOk) userInfo else null)
                }
            }
        })
    }

    /**
     * 获取access token 内容
     */
    fun requestAccessToken(resp: SendAuth.Resp) {
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + apkey.getAppId() +
                "&secret=" + apkey.getAppSecret() +
                "&code=" + resp.code + "&grant_type=authorization_code"
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (this@Wx.call != null) {
                    this@Wx.call!!.onAuthResult(false, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val gson = Gson()
                // The body is parsed into WxAccessToken, with access_token mapped by
                // SerializedName and openid by its own name.
                accessToken = gson.fromJson(
                    response.body?.string(), WxAccessToken::class.java
                )
                // The token and openid from this response are passed straight to the check step,
                // which starts the profile fetch.
                checkAccessToken(
                    accessToken!!.accessToken,
                    accessToken!!.openid
                )
            }
        })
    }


    inner class WxAccessToken {
        @SerializedName("access_token")
        var accessToken: String?=null


        var openid: String?=null
    }

    inner class WxUserBean {
        /**
         * The lateinit fields are filled by Gson from the userinfo JSON, and any field absent from
         * it stays unset.
         */
        lateinit var  openid: String
        lateinit var  nickname: String
        var sex: Int = 0
        lateinit var  province: String
        lateinit var  city: String
        lateinit var  country: String
        lateinit var  headimgurl: String
        var privilege:List<String>?=null


        lateinit var  unionid: String
    }
}
