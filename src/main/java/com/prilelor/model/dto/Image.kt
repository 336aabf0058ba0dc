/*
 * Immutable value pairing an image url with its width and height; omitted sizes default to zero.
 */
package com.prilelor.model.dto

data class Image(
    val h: Int = 0,
    val url: String = "",
    val w: Int = 0,
)
