/*
 * Value holder for a video and its cover image; every field defaults to empty or zero.
 */
package com.prilelor.model.dto

data class Video(
    var url: String = "",
    var w: Int = 0,
    var h: Int = 0,
    var duration:Int = 0,
    var size:Int = 0,
    var bitrate:Int = 0,
    var cover:String = "",
    var cover_w:Int = 0,
    var cover_h:Int = 0
)
