/*
 * A location record that keeps coordinates, distance and number as nullable strings, so callers
 * must parse them before doing arithmetic.
 */
package com.prilelor.dto

class LaundryAddressBean : Dto() {

    /**
     * distance : 0.90
     * id : 4c147cd75ff4495ab4b47966b31b9682
     * latitude : 31.303272
     * longitude : 120.598407
     * name : 友谊公园
     * number : 1
     */

    var id: String? = null
    var name: String? = null
    var number: String? = null
    var image: String? = null
    var longitude: String? = null
    var latitude: String? = null
    var distance: String? = null

}
