/*
 * Wraps a string map returned by a payment call, copying its resultStatus, result and memo entries
 * into read-only properties and ignoring other keys. payResult turns the status into an integer:
 * 9000 gives 0, 6001 gives -2, 8000 gives -3, and anything else, including null, gives -1.
 */
package com.prilelor.dto

import android.text.TextUtils

class PayResult

/**
 * 对返回的结果进行封装。
 *
 * @param rawResult 返回的结果
 */
(rawResult: Map<String, String>?) {
    /**
     * * 获取返回码
     */
    var resultStatus: String? = null
        private set
    /**
     * 返回的json信息。
     */
    var result: String? = null
        private set
    /**
     * 返回的文字信息（错误的文字信息）与resultStatus对应.
     */
    var memo: String? = null
        private set

    init {

        // A null map throws NullPointerException here, so callers must pass a map.
        for (key in rawResult!!.keys) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult[key]
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult[key]
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult[key]
            }
        }
    }


    /**
     * 将支付宝返回码映射为统一的结果码
     */
    val payResult: Int
        get() = when (resultStatus) {
            "6001" -> -2
            "8000" -> -3
            "9000" -> 0
            else -> -1
        }

    override fun toString(): String {
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
