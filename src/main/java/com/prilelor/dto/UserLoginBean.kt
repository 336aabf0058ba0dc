/*
 * Extends HttpResult with a String payload and adds a user ID and token, both null until set.
 */
package com.prilelor.dto

import org.tormevel.base.http.HttpResult

class UserLoginBean : HttpResult<String>() {
    var userId: String? = null
    var token: String? = null
}
