/*
 * Mutable holder for one washing device's last-use record; every property starts as null or 0
 * until it is assigned, so readers must handle those defaults.
 */
package com.prilelor.model.dto

class LastLaundryBean : Dto() {
    var id: String? = null

    var baseId: String? = null
    var deviceName: String? = null
    var packageName: String? = null
    var packageId: String? = null

    var vendorName: String? = null
    var sign: String? = null
    var score: String? = null
    var icon: String? = null
    var url: String? = null

    /**
     * This is in seconds while haomiao is in milliseconds, so convert before comparing the two.
     */
    var timeLong: Long = 0 //秒值

    var desp: String? = null
    var spend: String? = null //消耗额度

    var name: String? = null

    var residualTime: Long = 0//剩余时间
    var lastLaundryTime: Long = 0 //上次洗衣时间
    var haomiao: Long = 0//相差毫秒数

    var washStatus = 0 //洗衣机状态：1-使用中，2-空闲，3-已预约
}
