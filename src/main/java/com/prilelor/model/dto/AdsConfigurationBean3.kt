/*
 * Wraps one nullable AdsLocationBean array, which is null until assigned.
 */
package com.prilelor.model.dto

class AdsConfigurationBean3 {
    var data : Array<AdsLocationBean>? = null
}
