/*
 * Builds the single HttpUtils for the main API host, with an OkHttp interceptor that rewrites
 * every request and response. The interceptor puts device ids, the token and user id of a
 * signed-in user, and the WebView user agent on each request. It also shares a session cookie
 * between the image-code and SMS-code endpoints, logs headers and bodies, and rewraps one ad
 * endpoint's body into a code/data envelope. The companion creates the one instance when it first
 * loads.
 */
package com.prilelor.http

import android.text.TextUtils
import android.webkit.WebSettings
import com.cjj.httplogger.HttpLogger
import com.prilelor.AppApplication
import com.prilelor.utils.Logcat
import com.prilelor.utils.data.Preferences
import okhttp3.Interceptor
import okhttp3.ResponseBody.Companion.toResponseBody
import org.tormevel.base.http.HttpUtils
import org.tormevel.base.http.OkHttpBuilderFactory

class HttpUtilsHolder {
    private val httpUtils: HttpUtils

    init {
        val logger = HttpLogger.Builder()
                .setTag("TAG")
                .setLevel(4)
                .setMaxLines(30)
                .setHeaderName("location")
                .build()

        val okHttpClientBuilder = OkHttpBuilderFactory.okHttpClientBuilder

        val builderInterceptor = Interceptor { chain ->

            val request = chain.request()
            // Read on every request, so a token saved or cleared later takes effect without
            // rebuilding the client.
            val token = Preferences.instance.getToken()
            val userId = Preferences.instance.getUserId()

            val newBuilder = request.newBuilder()

            TextUtils.isEmpty(AppApplication.TRACK_REPORT_HEADER_BEAN.uuid)
            val uuid1 = AppApplication.TRACK_REPORT_HEADER_BEAN.uuid
            TextUtils.isEmpty(AppApplication.TRACK_REPORT_HEADER_BEAN.udid)
            val udid1 = AppApplication.TRACK_REPORT_HEADER_BEAN.udid

            newBuilder.header("uuid", uuid1)
            newBuilder.header("udid", udid1)

            // With a non-empty token, both token and userId are sent. Otherwise any such headers
            // already on the request are stripped.
            if (token.length > 0) {
                newBuilder.header("token", token)
                newBuilder.header("userId", userId)
            } else {
                newBuilder.removeHeader("token")
                newBuilder.removeHeader("userId")
            }

            val url = request.url
            val stringBuilder = StringBuilder("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n")
                    .append("url = " + url.toString())
                    .append("\n")

            //获取验证码的时候，需要设置Cookie
            if (url.toString().contains("api/v1/user/newCode")) {
                // The value is the sessionId saved from the last imageCode response, so imageCode
                // must be called first for the SMS request to carry the same session.
                newBuilder.header("Cookie", AppApplication.SESSIONID)
                Logcat.d("HttpUtilsHolder" +
                        "\r\n获取短信验证码，需要添加sessionId")
            } else {
                newBuilder.removeHeader("set-cookie")
            }

            // Removed before adding, so exactly one User-Agent is sent: the WebView default.
            newBuilder.removeHeader("User-Agent")
            newBuilder.addHeader("User-Agent", WebSettings.getDefaultUserAgent(AppApplication.INSTANCE))

            for (pair in newBuilder.build().headers) {
                Logcat.d(
                        "\n\n\n" +
                                "\n" +
                                "\n" +
                                "headers1 --> it.first = ${pair.first}\n" +
                                "\n" +
                                "\n" +
                                "\n")
            }

            // Keeps the original method and body; only the headers change.
            val newRequest = newBuilder.method(request.method, request.body).build()
            val response = chain.proceed(newRequest)

            val headers = response.headers
            // Only the part before the first ';' is kept. For example, "JSESSIONID=abc; Path=/"
            // gives "JSESSIONID=abc". Without set-cookie the current sessionId is kept.
            if (url.toString().contains("api/v1/user/imageCode")) {
                val s = headers.get("set-cookie")
                if (s != null) {
                    val sessionId = s.split(";")[0]
                    AppApplication.SESSIONID = sessionId
                }
                Logcat.d("HttpUtilsHolder" +
                        "\r\n图片验证码，需要保存sessionId")
            }

            val responseBody = response.body
            val contentType = responseBody?.contentType()
            responseBody?.contentLength()
            // string() reads and closes the body, which is why the response is rebuilt with a new
            // body below. A missing body becomes the literal text shown here.
            val content = responseBody?.string() ?: "content = null"

            val content2 = if (url.toString().contains("api.ssp.zxrtb.com/myad/udi/uarc")) {
                // Drops the first and last characters and wraps the rest: {"id":1} becomes
                // {"code":"1000", "data":{"id":1}}.
                val substring = content.substring(1, content.length - 1)
                val content3 = "{\"code\":\"1000\", \"data\":{" + substring + "}}"
                Logcat.d("= = = = = = == = = == = = = =\ncontent = \n" + content3)
                content3
            } else {
                content
            }

            stringBuilder.append("content = \n$content2")
                .append("\n")
                .append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")

            Logcat.d("stringBuilder = \n$stringBuilder")

            val responseBuilder = response.newBuilder()
            // Reuses the original content type, so later parsing sees the same media type.
            responseBuilder.body(content2.toResponseBody(contentType))
            responseBuilder.build()
        }
        // The logger is added after this interceptor and so runs inside it. It sees the request
        // with these headers, but the response before this interceptor rewrites the body.
        okHttpClientBuilder.addInterceptor(builderInterceptor)

        httpUtils = HttpUtils(getHttpHost(), okHttpClientBuilder
                .addInterceptor(logger))
    }

    companion object {
        /**
         * Must stay declared before instance, because the constructor reads it through getHttpHost()
         * while the companion is still initialising.
         */
        private var baseUrl = "https://campus.example/"

        private val instance: HttpUtilsHolder

        init {
            instance = HttpUtilsHolder()
        }

        /**
         * Every caller shares this one client and its interceptors.
         */
        val httpUtils: HttpUtils get() = instance.httpUtils

        fun getHttpHost(): String = baseUrl
    }
}
