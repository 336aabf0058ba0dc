/*
 * A mutable FAQ entry: id and status default to 0, and the text fields default to null.
 */
package com.prilelor.dto

class FAQBean : Dto() {
    /**
     * appkey : YOUR_APP_KEY
     * createTime : 2018-06-22 10:15:54
     * status : 0
     * title : 洗衣机如何带走衣物
     */

    var id: Int = 0
    var appkey: String? = null
    var title: String? = null
    var status: Int = 0
    var content: String? = null
    var createTime: String? = null
}
