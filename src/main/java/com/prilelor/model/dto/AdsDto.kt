/*
 * Holds one ad record as mutable fields; Int fields default to zero, text fields to null.
 */
package com.prilelor.model.dto

class AdsDto {
    var id: Int = 0
    var name: String? = null
    var description: String? = null
    var image: String? = null
    var redirectAddress: String? = null
    var time: Int = 0
    var location: Int = 0
    var status: Int = 0
    var redirectType: Int = 0
}
