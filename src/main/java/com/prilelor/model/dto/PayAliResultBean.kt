/*
 * Holds a payment status reply: the status string and the trade number it refers to.
 */
package com.prilelor.model.dto

class PayAliResultBean : Dto() {
    /***
     * 用户在交易中的状态
     */
    var pay_status: String? = null
    var out_trade_no: String? = null
}
