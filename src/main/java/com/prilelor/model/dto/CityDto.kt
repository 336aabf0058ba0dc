/*
 * City record with a nullable name, linked to a province.
 */
package com.prilelor.model.dto

class CityDto : Dto() {
    var id: Int = 0
    var name: String? = null
    /**
     * Defaults to -1, while id defaults to 0.
     */
    var provinceId: Int = -1
}
