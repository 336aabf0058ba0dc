/*
 * Makes AdsConfigurationBean2 the payload type of HttpResult by subclassing it.
 */
package com.prilelor.model.dto

import org.tormevel.base.http.HttpResult

class AdsConfigurationBean : HttpResult<AdsConfigurationBean2>()
