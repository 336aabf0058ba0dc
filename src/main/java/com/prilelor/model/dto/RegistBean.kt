/*
 * Carries registration input. Account, password and code default to empty, while type and
 * autoLogin start null.
 */
package com.prilelor.model.dto

class RegistBean(
    var accountName: String = "",
    var password: String = "",
    var authCode: String = ""
) : Dto() {
    var type: String? = null
    var autoLogin: String? = null
}
