/*
 * Holds one school's data as mutable fields that default to null or zero. Coordinates, distance
 * and start and end times are strings, while createTime and modifyTime are Long values.
 */
package com.prilelor.model.dto

class SchoolDto : Dto() {
    var address: String? = null
    var cityId: String? = null
    var createTime: Long = 0
    var distance: String? = null
    var endTime: String? = null
    var id = 0
    var image: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var modifyTime: Long = 0
    var name: String? = null
    var number = 0
    var parentId = 0
    var provinceId: String? = null
    var showName: String? = null
    var sort = 0
    var startTime: String? = null
    var status = 0
    var timeStatus: String? = null
    var vendorId = 0
}
