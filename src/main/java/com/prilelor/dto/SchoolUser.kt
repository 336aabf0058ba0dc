/*
 * Holds paired ID and name strings for province, city and school, all nullable.
 */
package com.prilelor.dto

class SchoolUser : Dto() {
    var cityId: String? = null

    var cityName: String? = null

    var provinceId: String? = null

    var provinceName: String? = null

    var schoolId: String? = null

    var schoolName: String? = null
}
