/*
 * Requires mobile, password and auth code at construction and keeps them as mutable non-null
 * fields.
 */
package com.prilelor.dto

class UserResetBean(mobile: String, password: String, authCode: String) : Dto() {
    var mobile: String = mobile
    var password: String = password;
    var authCode: String = authCode
}
