package com.prilelor.model.dto

import org.tormevel.base.http.HttpResult

/**
 * Description 获取验证码的 HttpResult
 */
class ImageCodeBean : HttpResult<ImageCodeDto>()
