package com.prilelor.model.dto

/**
 * Description 验证码图片的下载下来的数据
 */
data class ImageCodeDto(
    var data: String = "",
    var imageInfo: String = "",
    var sessionId: String = "",
)
