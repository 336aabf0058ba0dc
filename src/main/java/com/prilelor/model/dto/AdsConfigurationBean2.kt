/*
 * Holds nullable localtion and platform arrays, each null until assigned.
 */
package com.prilelor.model.dto

class AdsConfigurationBean2 {
    var localtion : Array<AdsLocationBean>? = null
    var platform :Array<AdsPlatformBean>? = null
}
