package com.prilelor.dto

/**
 * All five fields are non-null strings with no defaults, so each must be passed.
 */
class FeedBackBean(//	意见反馈/建议	APPKEY	用户手机系统唯一标识	用户唯一标识	意见内容
        var appkey: String, var udid: String, var uuid: String,
        var userId: String, var content: String) : Dto()
