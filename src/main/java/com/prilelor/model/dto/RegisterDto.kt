/*
 * Adds nullable token and userId fields to an HttpResult of String.
 */
package com.prilelor.model.dto

import org.tormevel.base.http.HttpResult

class RegisterDto : HttpResult<String>() {
    var token: String? = null
    var userId: String? = null
}
