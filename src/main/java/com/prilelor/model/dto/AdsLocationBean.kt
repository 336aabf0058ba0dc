/*
 * Mutable ad location record; every field is nullable and starts as null.
 */
package com.prilelor.model.dto

class AdsLocationBean {
    var id: Int? = null
    var name: String? = null
    var type: Int? = null
    var schoolId: String? = null
    var flag: Int? = null
    var createTime: Long? = null
    var updateTime: Long? = null
}
