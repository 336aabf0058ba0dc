/*
 * Mutable message record; status is a String, and createTime defaults to 0.
 */
package com.prilelor.model.dto

class MessageBean : Dto() {
    var id: String? = null
    var content: String? = null
    var createTime: Long = 0
    var status: String? = null
}
