/*
 * Turns any Throwable into an ApiException that carries a numeric code from ERROR, or the server's
 * own code, plus a user-facing displayMessage. The when checks types top to bottom, and the first
 * match wins. HTTP, connection, timeout and host failures share NETWORK_ERROR and differ only in
 * their message.
 */
package com.prilelor.http.exception

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

/**
 * description ：统一错误转换
 */
object ExceptionEngine {
    fun toApiException(e: Throwable): ApiException {
        when (e) {
            is HttpException -> {
                val apiException = ApiException(
                    e,
                    ERROR.NETWORK_ERROR
                )
                // Every listed status and the else branch assign the same text, so a 404 and an
                // unlisted 418 produce identical results; giving one status its own message means
                // editing only its case.
                when (e.code()) {
                    HttpURLConnection.HTTP_UNAUTHORIZED,
                    HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                    HttpURLConnection.HTTP_INTERNAL_ERROR,

                    HttpURLConnection.HTTP_FORBIDDEN,
                    HttpURLConnection.HTTP_NOT_FOUND,
                    HttpURLConnection.HTTP_BAD_GATEWAY,
                    HttpURLConnection.HTTP_UNAVAILABLE,
                    HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> apiException.displayMessage = "网络错误"

                    else -> apiException.displayMessage = "网络错误"
                }
                return apiException
            }
            is ServerException -> {
                // The server-supplied code passes through unchanged instead of being mapped to an
                // ERROR constant, and msg becomes the displayed text.
                val apiException = ApiException(e, e.code)
                apiException.displayMessage = e.msg
                return apiException
            }
            is JsonParseException
            , is JSONException
            , is ParseException -> {
                // Gson, org.json and java.text parse failures all collapse into PARSE_ERROR.
                val apiException = ApiException(e, ERROR.PARSE_ERROR)
                apiException.displayMessage = "解析错误"
                return apiException
            }
            is ConnectException -> {
                val apiException = ApiException(e, ERROR.NETWORK_ERROR)
                apiException.displayMessage = "连接失败"
                return apiException
            }
            is SocketTimeoutException -> {
                val apiException = ApiException(e, ERROR.NETWORK_ERROR)
                apiException.displayMessage = "超时"
                return apiException
            }
            is UnknownHostException -> {
                val apiException = ApiException(e, ERROR.NETWORK_ERROR)
                apiException.displayMessage = "服务器连接错误"
                return apiException
            }
            else -> {
                // Any throwable matching no branch above, including unchecked runtime errors, ends
                // up as UNKNOWN.
                val apiException =
                    ApiException(e, ERROR.UNKNOWN)
                apiException.displayMessage = "未知错误"
                return apiException
            }
        }
    }
}
