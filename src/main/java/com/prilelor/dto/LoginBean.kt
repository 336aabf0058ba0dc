/*
 * Login credentials record in which all three fields are nullable strings.
 */
package com.prilelor.dto

class LoginBean : Dto() {
    var accountName: String? = null
    var password: String? = null
    var type: String? = null //1-取出账号  2-电话账号


}
