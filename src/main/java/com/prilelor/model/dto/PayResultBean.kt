/*
 * Holds only the trade number of a payment result, which stays null until set.
 */
package com.prilelor.model.dto

class PayResultBean : Dto() {
    var out_trade_no: String? = null
}
