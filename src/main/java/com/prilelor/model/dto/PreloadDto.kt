/*
 * Describes preloaded media: image, video and expiration strings, all of them required.
 */
package com.prilelor.model.dto

data class PreloadDto(
    var image:String,
    var video:String,
    var expiration:String
)
