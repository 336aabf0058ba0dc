package com.prilelor.http

import com.prilelor.http.exception.ExceptionEngine
import org.tormevel.base.http.HttpUtils
import rx.Observable

/**
 * The one way the app calls its API: names a method of a Retrofit service interface (usually
 * HttpApiService) by its JVM name, e.g. "getNews" or "product\$school", with the parameter types
 * that pick the overload and the argument values. The result is the rx Observable that the service
 * method returns, run on the io scheduler and delivered on the main thread; callers cast it to
 * Observable<HttpResult<...>>. A failed request reaches the subscriber as an ApiException made by
 * ExceptionEngine, whose displayMessage is the text for the user.
 *
 * request goes to the main client (HttpUtilsHolder); callPayApi goes to the pay client
 * (HttpPayUtilsHolder). The other names are the same operation as request, under the names the
 * callers use.
 */
object HttpManage {

    @JvmStatic
    fun request(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any {
        return execute(HttpUtilsHolder.httpUtils, serviceClass, methodName, argTypes, args)
    }

    /**
     * For the pay API: its host and client are separate, without the token headers.
     */
    @JvmStatic
    fun callPayApi(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any {
        return execute(HttpPayUtilsHolder.httpUtils, serviceClass, methodName, argTypes, args)
    }

    @JvmStatic
    fun invokeApi(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
            request(serviceClass, methodName, argTypes, args)

    @JvmStatic
    fun callApi(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
            request(serviceClass, methodName, argTypes, args)

    @JvmStatic
    fun invokeMethod(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
            request(serviceClass, methodName, argTypes, args)

    @JvmStatic
    fun call(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
            request(serviceClass, methodName, argTypes, args)

    @JvmStatic
    fun invokeHttpApi(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
            request(serviceClass, methodName, argTypes, args)

    @JvmStatic
    fun invoke(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
            request(serviceClass, methodName, argTypes, args)

    @JvmStatic
    fun create(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, args: Array<out Any?>): Any =
            request(serviceClass, methodName, argTypes, args)

    /**
     * The same with the argument values given one by one.
     */
    @JvmStatic
    fun callService(serviceClass: Class<*>, methodName: String, argTypes: Array<out Class<*>>, vararg args: Any?): Any =
            request(serviceClass, methodName, argTypes, args)

    @Suppress("UNCHECKED_CAST")
    private fun execute(httpUtils: HttpUtils, serviceClass: Class<*>, methodName: String,
                        argTypes: Array<out Class<*>>, args: Array<out Any?>): Any {
        val observable = httpUtils.executeService(serviceClass, methodName,
                argTypes as Array<Class<*>>, args as Array<Any?>) as Observable<Any?>
        return observable.onErrorResumeNext { e -> Observable.error(ExceptionEngine.toApiException(e)) }
    }
}
