package org.tormevel.base.http

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Source of the library's OkHttp clients. Each read of okHttpClientBuilder gives a new builder with
 * the common timeouts, so interceptors that one caller adds (the app's header interceptor, the
 * download progress interceptor) never leak into another caller's client.
 */
object OkHttpBuilderFactory {
    private const val TIMEOUT_SECONDS = 30L

    val okHttpClientBuilder: OkHttpClient.Builder
        get() = OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

    fun build(): OkHttpClient = okHttpClientBuilder.build()
}
