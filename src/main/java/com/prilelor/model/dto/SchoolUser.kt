/*
 * Holds the names and ids of a user's school, city and province, all as nullable strings.
 */
package com.prilelor.model.dto

class SchoolUser : Dto() {
    var cityName: String? = null
    var schoolId: String? = null
    var provinceName: String? = null
    var cityId: String? = null
    var schoolName: String? = null
    var provinceId: String? = null
    /**
     * Prints all six fields, showing any unset one as null.
     */
    override fun toString(): String {
        return "SchoolUser(cityName=$cityName, schoolId=$schoolId, provinceName=$provinceName, cityId=$cityId, schoolName=$schoolName, provinceId=$provinceId)"
    }
}
