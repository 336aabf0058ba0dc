/*
 * Extends HttpResult<String> with nullable token and userId fields, initially null.
 */
package com.prilelor.dto

import org.tormevel.base.http.HttpResult

class RegisterDto:HttpResult<String>() {
    var token:String?=null
    var userId:String?=null
}
