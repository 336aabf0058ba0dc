/*
 * Extends HttpResult with a String payload and adds only a nullable authCode.
 */
package com.prilelor.dto

import org.tormevel.base.http.HttpResult

class UserRegistBean : HttpResult<String>() {

    var authCode: String? = null
}
