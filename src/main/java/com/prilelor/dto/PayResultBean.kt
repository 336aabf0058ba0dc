/*
 * Carries a single nullable trade number string, null until assigned.
 */
package com.prilelor.dto

class PayResultBean : Dto() {
    var out_trade_no: String? = null
}
