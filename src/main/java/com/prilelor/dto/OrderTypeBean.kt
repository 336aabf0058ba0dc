package com.prilelor.dto

/**
 * Id and sort are strings, so ordering by sort as text puts "10" before "2".
 */
class OrderTypeBean : Dto() {

    /**
     * id : 2
     * sort : 1
     * name : 水洗
     */

    var id: String? = null
    var sort: String? = null
    var name: String? = null
}
