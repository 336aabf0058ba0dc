/*
 * Holds one shared HttpUtils for the pay base URL, created once when the companion first loads.
 */
package com.prilelor.http

import org.tormevel.base.http.HttpUtils

class HttpPayUtilsHolder {
    private val httpUtils = HttpUtils("https://pay.campus.example/pay/v1/")

    companion object {
        private val instance = HttpPayUtilsHolder()

        val httpUtils: HttpUtils get() = instance.httpUtils
    }
}
