/*
 * An RxJava subscriber for SspAdDto results that sends every outcome to the abstract onResult. A
 * value goes to onResult, and then onCompleted unsubscribes and dismisses the optional dialog. A
 * failure dismisses first and maps the throwable to a display message. It then hands onResult a
 * result built by reflection, carrying status -1000 and that message, or null if none could be
 * built.
 */
package com.prilelor.http

import android.app.Dialog
import android.text.TextUtils
import com.prilelor.http.exception.ApiException
import com.prilelor.model.dto.SspAdDto
import com.prilelor.ui.widget.WeiboDialogUtils
import com.prilelor.utils.Logcat
import java.lang.reflect.ParameterizedType
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.tormevel.base.http.HttpResult
import rx.Subscriber

abstract class HttpResultCall2<T : SspAdDto> : Subscriber<T>() {
    @JvmField
    var dialog: Dialog? = null

    fun <VR> createTypeInstance(o: Any, i: Int): VR? {
        Logcat.d("HttpResultCall --> getInstance(o: Any, i: Int) --> i = $i")
        try {
            val genericSuperclass = o.javaClass.genericSuperclass as ParameterizedType
            val actualTypeArguments = genericSuperclass
                    .actualTypeArguments
            // The index is clamped only when it equals the argument count. For a subclass of
            // HttpResultCall2<Foo>, i = 1 and size 1 give index 0, so Foo is built. This needs a
            // no-argument constructor. Any failure, including a superclass that is not
            // parameterized, is printed and gives null.
            val type = actualTypeArguments[if (i == actualTypeArguments.size) i - 1 else i]
            return (type as Class<VR>).newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onNext(t: T) {
        if (t is HttpResult<*>) {
            onResult(t)
        } else {
            onResult(t)
        }
        onCompleted()
    }

    /**
     * 取消订阅
     */
    fun unsubscribeSafely() {
        if (!isUnsubscribed) {
            unsubscribe()
        }
    }

    abstract fun onResult(t: T?)

    override fun onCompleted() {
        unsubscribeSafely()
        WeiboDialogUtils.dismiss(dialog)
    }

    override fun onError(e: Throwable) {
        // Runs first, so the dialog is gone and the subscription has ended before the caller sees
        // the failure.
        onCompleted()

        var displayMessage: String?
        if (e is ApiException) {
            displayMessage = e.displayMessage
        } else {
            var message = e.message
            if (message == null) {
                message = ""
            }

            // Later checks overwrite earlier ones. A message holding both "HTTP 404 Not Found" and
            // "500" ends as the 500 text, and a timeout or connect failure overrides any text
            // match.
            displayMessage = "发送未知错误"
            if (!TextUtils.isEmpty(message) && message.contains("HTTP 404 Not Found")) {
                displayMessage = "访问异常：404"
            }
            if (!TextUtils.isEmpty(message) && message.contains("HTTP 504 Unsatisfiable Request")) {
                displayMessage = "请检查网络连接"
            }
            if (!TextUtils.isEmpty(message) && message.contains("500")) {
                displayMessage = "访问异常：500"
            }

            // 处理本地网络异常
            if (e is SocketTimeoutException) {
                displayMessage = "网络连接超时"
            }
            if (e is ConnectException) {
                displayMessage = "网络连接失败"
            }
        }
        // Set just before onResult runs, so an exception thrown inside onResult is rethrown
        // instead of causing a second onResult(null). Only failures while building the result fall
        // back to null.
        var delivered = false
        try {
            val result = createTypeInstance<SspAdDto>(this, 1)
            if (result != null) {
                result.status = -1000
                result.error_msg = displayMessage!!
                delivered = true
                onResult(result as T?)
            } else {
                delivered = true
                onResult(null)
            }
        } catch (e1: Exception) {
            if (delivered) throw e1
            onResult(null)
            e1.printStackTrace()
        } finally {
            e.printStackTrace()
        }
    }
}
