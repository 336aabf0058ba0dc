package com.prilelor.model.dto

/**
 * 重置密码
 */

class UserResetBean(var mobile: String, var password: String, var authCode: String) : Dto()
