/*
 * Holds the fields of one payment request, such as order number, amount, channel and subject, all
 * nullable Strings.
 */
package com.prilelor.model.dto

class PayBean : Dto() {
    var orderSn: String? = null
    var amount: String? = null
    var channel: String? = null
    var customChannel: String? = null
    var appId: String? = null
    var body: String? = null
    var productCode: String? = null
    var subject: String? = null
}
