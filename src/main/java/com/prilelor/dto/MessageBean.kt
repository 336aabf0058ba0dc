/*
 * A message record with a Long createTime and nullable string fields.
 */
package com.prilelor.dto

class MessageBean : Dto() {
    var id: String? = null
    var status: String? = null
    var createTime: Long = 0
    var content: String? = null


}
