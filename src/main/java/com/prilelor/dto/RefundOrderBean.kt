/*
 * Groups order, user, memo and reason ID strings, each nullable.
 */
package com.prilelor.dto

import com.prilelor.model.dto.Dto

class RefundOrderBean : Dto() {
    var orderId: String? = null
    var userId: String? = null
    var memo: String? = null
    var reasonId: String? = null
}
