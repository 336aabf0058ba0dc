/*
 * Pairs a user ID with a field name and its new value, all nullable.
 */
package com.prilelor.dto

class UserChangeProfileBean : Dto() {
    var userId: String? = null
    var modifyName: String? = null
    var modifyValue: String? = null
}
