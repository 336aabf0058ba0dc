/*
 * Mutable data class holding one ad entry's fields; every property except add_logo is non-null, so
 * a deserializer must supply each of them.
 */
package com.prilelor.model.dto

data class AdDto(
    var type: Int,
    var action: Int,
    var cat: Int,
    var lp: String,
    var pm: List<String>,
    var cm: List<String>,
    var em: EmDto,
    var preload: List<PreloadDto>,
    var title: String,
    var desc: String,
    var image: String,
    var submit_image: String,
    var add_logo: Int?,
    var fullimage: String,
    var video: String,
    var icon: String,
    var deeplink: String,
    var wxoid: String,
    var wxp: String,
)
