/*
 * Mutable record whose string fields start null and whose numbers start at zero until assigned.
 */
package com.prilelor.model.dto

class FAQBean : Dto() {
    var appkey: String? = null
    var content: String? = null
    var id = 0
    var status = 0
    var createTime: String? = null
    var title: String? = null
}
