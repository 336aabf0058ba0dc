/*
 * Holds nine nullable strings returned for a payment, including app ID, timestamp, nonce, prepay
 * ID and signature values.
 */
package com.prilelor.dto

class PayBackBean : Dto() {
    var appId: String? = null
    var timeStamp: String? = null
    var nonceStr: String? = null
    var prePayId: String? = null
    var signType: String? = null
    var paySign: String? = null
    var partnerid: String? = null
    var chargeSn: String? = null
    var data: String? = null
}
