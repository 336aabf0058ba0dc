/*
 * Same fields as SspAdDto, but it extends HttpResult of T instead of Dto.
 */
package com.prilelor.model.dto

import org.tormevel.base.http.HttpResult

data class SspAdDto2<T>(
    var status: Int = 0,
    var error_msg: String = "",
    var current: Long = 0,
    var ads: List<AdDto>
) : HttpResult<T>()
