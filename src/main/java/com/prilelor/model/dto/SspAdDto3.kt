/*
 * Every field has a default, so it builds with no arguments and both lists start empty.
 */
package com.prilelor.model.dto

data class SspAdDto3(
    var id: Long = 0,
    var code: Int = 0,
    var msg: String = "",
    var ads: List<AdObject> = ArrayList(),
    var preloads: List<PreloadDto> = ArrayList()
) : Dto()
