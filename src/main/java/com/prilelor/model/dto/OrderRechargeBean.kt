/*
 * Holds one recharge record. Unlike most beans here it does not extend Dto, and every value except
 * id is a nullable String.
 */
package com.prilelor.model.dto

class OrderRechargeBean {
    var id: Int = 0
    var nebulaCoin: String? = null
    var price: String? = null
    var payType: String? = null
    var rechargeNo: String? = null
    var createTime: String? = null
    var appId: String? = null
    var accountId: String? = null
    var status: String? = null
}
