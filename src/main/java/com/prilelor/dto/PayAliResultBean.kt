/*
 * Carries a trade number and a payment status string, both nullable.
 */
package com.prilelor.dto

class PayAliResultBean : Dto() {
    var out_trade_no: String? = null
    var pay_status: String? = null//是否支付成功
}
