/*
 * Extends HttpResult<String> with the token, user id and type fields shown in the sample login
 * response.
 */
package com.prilelor.model.dto

import org.tormevel.base.http.HttpResult

/**
 * 用户登录
 */

class UserLoginBean : HttpResult<String>() {

    //{"code":"0","msg":"success","data":{"token":"<token>","userId":"111","type":"0"}}
    var token: String? = null
    var userId: String? = null
    var type: String? = null

}
