package com.prilelor.http

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import com.prilelor.http.exception.ApiException
import com.prilelor.ui.widget.WeiboDialogUtils
import com.prilelor.utils.Logcat
import java.lang.reflect.ParameterizedType
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.tormevel.base.http.HttpResult
import rx.Subscriber

/**
 * Base subscriber for HttpResult calls. The dialog is always dismissed once a result or error is
 * handled.
 */
abstract class HttpResultCall<T : HttpResult<*>> : Subscriber<T> {
    @JvmField
    var dialog: Dialog? = null

    constructor() {}

    constructor(progressDialog: Dialog?) {
        dialog = progressDialog
    }

    /** The old screens' forms (com.prilelor.activity, fragment) pass a Context first; it is not needed. */
    constructor(context: Context?, progressDialog: Dialog?) : this(progressDialog)

    constructor(context: Context?) : this()

    /**
     * Builds the type argument of o's direct generic superclass. For an object :
     * HttpResultCall<Foo>() there is one argument, so i = 1 maps to index 0 and builds Foo. That
     * type needs a public no-arg constructor. Any failure, including a superclass with no type
     * arguments, returns null.
     */
    fun <VR> createTypeInstance(o: Any, i: Int): VR? {
        Logcat.d("HttpResultCall --> getInstance(o: Any, i: Int) --> i = $i")
        try {
            val genericSuperclass = o.javaClass.genericSuperclass as ParameterizedType
            val actualTypeArguments = genericSuperclass
                    .actualTypeArguments
            val type = actualTypeArguments[if (i == actualTypeArguments.size) i - 1 else i]
            return (type as Class<VR>).newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Each value completes the call, so only the first emission reaches onResult.
     */
    override fun onNext(t: T) {
        onSuccess(t)
        onCompleted()
    }

    /**
     * A value the call delivered (never a failure, which goes to onResult only). The default hands
     * it on to onResult; OpenView and OpenListCallback override this name.
     */
    open fun onSuccess(t: T) {
        onResult(t)
    }

    /**
     * 取消订阅
     */
    fun unsubscribeSafely() {
        if (!isUnsubscribed) {
            unsubscribe()
        }
    }

    /**
     * The result (null when none could be built). The default hands it on to onCompleted(t), the
     * name some callers override instead.
     */
    open fun onResult(t: T?) {
        onCompleted(t)
    }

    open fun onCompleted(t: T?) {
    }

    override fun onCompleted() {
        unsubscribeSafely()
        WeiboDialogUtils.dismiss(dialog)
    }

    /**
     * Completes first, so the dialog is gone before onResult runs. Failures reach onResult as a
     * result with code "-1000", or as null when no instance can be built.
     */
    override fun onError(e: Throwable) {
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
            if (!TextUtils.isEmpty(message) && message.contains("HTTP 404 Not Found")) {
                displayMessage = "访问异常：404"
            }
            if (!TextUtils.isEmpty(message) && message.contains("HTTP 504 Unsatisfiable Request")) {
                displayMessage = "请检查网络连接"
            }
            // This check runs after the 404 and 504 checks, so any message containing "500"
            // anywhere takes priority over them.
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
        var result: HttpResult<*>? = null
        try {
            result = createTypeInstance<HttpResult<*>>(this, 1)
            if (result != null) {
                result.code = "-1000"
                result.message = displayMessage
            }
        } catch (e1: Exception) {
            result = null
            e1.printStackTrace()
        } finally {
            // Runs whether or not the result could be built.
            e.printStackTrace()
        }
        onResult(result as T?)
    }
}
