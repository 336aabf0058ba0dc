/*
 * Parses a raw payment result map into three read-only fields and turns its status code into a
 * small integer.
 */
package com.prilelor.model.dto

import android.text.TextUtils

/**
 * The constructor accepts null, but the init block requires a non-null map.
 */
class PayResult(rawResult: Map<String, String>?) {

    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    /**
     * 获取支付状态码
     */
    val payResult: Int
        get() = when (resultStatus) {
            "9000" -> 0
            "8000" -> -3
            "6001" -> -2
            else -> -1
        }

    /**
     * Only the keys resultStatus, result and memo are copied and others are ignored. For example,
     * "6001" makes payResult -2, and a missing code gives -1. A null map throws at !! before any
     * field is set.
     */
    init {
        for (key in rawResult!!.keys) {
            when {
                TextUtils.equals(key, "resultStatus") -> resultStatus = rawResult[key]
                TextUtils.equals(key, "result") -> result = rawResult[key]
                TextUtils.equals(key, "memo") -> memo = rawResult[key]
            }
        }
    }

    override fun toString(): String {
        return "resultStatus={" + resultStatus +
                "};memo={" + memo +
                "};result={" + result + "}"
    }
}
