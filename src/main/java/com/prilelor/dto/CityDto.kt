/*
 * A city record whose provinceId defaults to -1, while id defaults to 0.
 */
package com.prilelor.dto

class CityDto : Dto() {
    var name: String? = null
    var id: Int = 0
    var provinceId: Int = -1
}
