/*
 * Mutable record for one ad setting that pairs each code with a display name; every field is
 * nullable, and its create and update times are strings rather than numbers.
 */
package com.prilelor.model.dto

class AdsSettingBean {
    var id: Int? = null
    var platformId: String? = null
    var deviceType: String? = null
    var deviceTypeName: String? = null
    var platformName: String? = null
    var adPosition: String? = null
    var adPositionName: String? = null
    var adId: String? = null
    var flag: Int? = null
    var status: Int? = null
    var createTime: String? = null
    var createBy: String? = null
    var updateBy: String? = null
    var updateTime: String? = null

    /**
     * Lists every field by name in declaration order; a null field prints as the text null,
     * because string templates render null that way.
     */
    override fun toString(): String {
        return "AdsSettingBean(id=$id, platformId=$platformId, deviceType=$deviceType, deviceTypeName=$deviceTypeName, platformName=$platformName, adPosition=$adPosition, adPositionName=$adPositionName, adId=$adId, flag=$flag, status=$status, createTime=$createTime, createBy=$createBy, updateBy=$updateBy, updateTime=$updateTime)"
    }
}
