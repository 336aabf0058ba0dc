/*
 * An RxJava subscriber for SspAdDto3 results that sends every outcome to the abstract onResult. A
 * value goes to onResult, and then onCompleted unsubscribes and dismisses the optional dialog. A
 * failure dismisses first. It then hands onResult a result built by reflection, or null if none
 * could be built. Only the code, -1000, is set on that result.
 */
package com.prilelor.http

import android.app.Dialog
import android.text.TextUtils
import com.prilelor.http.exception.ApiException
import com.prilelor.model.dto.SspAdDto3
import com.prilelor.ui.widget.WeiboDialogUtils
import com.prilelor.utils.Logcat
import java.lang.reflect.ParameterizedType
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.tormevel.base.http.HttpResult
import rx.Subscriber

abstract class HttpResultCall3<T : SspAdDto3> : Subscriber<T>() {
    @JvmField
    var dialog: Dialog? = null

    fun <VR> createTypeInstance(o: Any, i: Int): VR? {
        Logcat.d("HttpResultCall --> getInstance(o: Any, i: Int) --> i = $i")
        try {
            val genericSuperclass = o.javaClass.genericSuperclass as ParameterizedType
            val actualTypeArguments = genericSuperclass
                    .actualTypeArguments
            // For HttpResultCall3<Foo>, i = 1 equals the single argument count and is clamped to
            // 0, so Foo is instantiated. Any failure is printed and returns null.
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
        // Called first, so the dialog is dismissed and the subscription has ended before onResult
        // gets the failure.
        onCompleted()

        var displayMessage: String?
        if (e is ApiException) {
            displayMessage = e.displayMessage
        } else {
            var message = e.message
            if (message == null) {
                message = ""
            }

            displayMessage = "发送未知错误"
            if (!TextUtils.isEmpty(message) && "HTTP 404 Not Found".contains(message)) {
                displayMessage = "访问异常：404"
            }
            if (!TextUtils.isEmpty(message) && "HTTP 504 Unsatisfiable Request".contains(message)) {
                displayMessage = "请检查网络连接"
            }
            if (!TextUtils.isEmpty(message) && "500".contains(message)) {
                displayMessage = "访问异常：500"
            }

            // 处理本地网络异常
            if (e is SocketTimeoutException) {
                // Local network failures override the text checks above. A SocketTimeoutException
                // gives the timeout text, and a ConnectException gives the connection-failure
                // text.
                displayMessage = "网络连接超时"
            }
            if (e is ConnectException) {
                displayMessage = "网络连接失败"
            }
        }
        var result: SspAdDto3? = null
        try {
            result = createTypeInstance<SspAdDto3>(this, 1)
            if (result != null) {
                result.code = -1000
            }
        } catch (e1: Exception) {
            result = null
            e1.printStackTrace()
        } finally {
            e.printStackTrace()
        }
        // Called outside the try, so onResult runs exactly once here, and any exception it throws
        // propagates to the caller.
        onResult(result as T?)
    }
}
