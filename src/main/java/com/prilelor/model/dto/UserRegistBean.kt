/*
 * Extends HttpResult<String> with only an authCode field.
 */
package com.prilelor.model.dto

import org.tormevel.base.http.HttpResult

/**
 * 注册
 */

class UserRegistBean : HttpResult<String>() {

    var authCode: String? = null // authCode

}
