/*
 * Mutable login request fields; cancelUnReg stays null unless it is assigned.
 */
package com.prilelor.model.dto

class LoginBean : Dto() {
    var accountName: String? = null
    var password: String? = null
    var type: String? = null //0:密码登录 1补贴登录
    var cancelUnReg: Int? = null //是否注销
}
