/*
 * Data class pairing status, error_msg and current with an ads list that must be passed in.
 */
package com.prilelor.model.dto

data class SspAdDto(
    var status: Int = 0,
    var error_msg: String = "",
    var current: Long = 0,
    var ads: List<AdDto>
) : Dto()
