/*
 * Callback interface that receives an ad request's result, which may be null.
 */
package com.prilelor.utils

import com.prilelor.model.dto.SspAdDto
import org.tormevel.base.http.HttpResult

interface AdListener {
    fun onAdResult(result: HttpResult<SspAdDto>?)
}
