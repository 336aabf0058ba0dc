/*
 * Holds one order category. sort is kept as a String, so numeric ordering needs a conversion
 * first.
 */
package com.prilelor.model.dto

class OrderTypeBean : Dto() {
    var id: String? = null
    var name: String? = null
    var sort: String? = null
}
