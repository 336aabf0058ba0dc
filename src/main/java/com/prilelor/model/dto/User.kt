/*
 * Holds a user's gender, birth year and vip level, defaulting to empty and zero. toString renders
 * one "name = value" line per field.
 */
package com.prilelor.model.dto

/**
 * 用户信息
 */

data class User(
    var gender: String = "",  // 性别(男女)
    var yob: Int = 0,        // 出生年份
    var vip: Int = 0         // vip等级
) {
    override fun toString(): String {
        return """
            gender = $gender
            yob = $yob
            vip = $vip
        """.trimIndent()
    }
}
