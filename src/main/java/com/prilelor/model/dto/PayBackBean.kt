/*
 * Holds the signed parameters returned for starting a payment, all nullable Strings, with a raw
 * data string alongside them.
 */
package com.prilelor.model.dto

class PayBackBean : Dto() {
    var chargeSn: String? = null
    var partnerid: String? = null
    var appId: String? = null
    var nonceStr: String? = null
    var prePayId: String? = null
    var signType: String? = null
    var paySign: String? = null
    var timeStamp: String? = null
    var data: String? = null
}
