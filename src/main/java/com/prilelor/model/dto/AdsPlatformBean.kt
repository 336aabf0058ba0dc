/*
 * Mutable ad platform record whose nullable fields all start as null.
 */
package com.prilelor.model.dto

class AdsPlatformBean {
    var id: Int? = null
    var platformId: String? = null
    var platformName: String? = null
    var flag: Int? = null
    var createTime: Long? = null
    var updateTime: Long? = null
}
