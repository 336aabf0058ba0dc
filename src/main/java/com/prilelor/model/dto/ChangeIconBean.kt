/*
 * HTTP result with a String payload plus a nullable image field.
 */
package com.prilelor.model.dto

import org.tormevel.base.http.HttpResult

class ChangeIconBean : HttpResult<String>() {
    var image: String? = null
}
