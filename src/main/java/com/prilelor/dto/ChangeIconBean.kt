/*
 * An HTTP result with a String payload type and a nullable image string.
 */
package com.prilelor.dto

import org.tormevel.base.http.HttpResult

class ChangeIconBean : HttpResult<String>() {
    var image: String? = null
}
