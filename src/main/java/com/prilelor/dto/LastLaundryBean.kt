package com.prilelor.dto

class LastLaundryBean : Dto() {

    /**
     * name : 混合-杀菌
     * desp : 除尘除菌 超强烘干
     * timeLong : 100分钟
     * spend : 6元
     * score : 30
     * lastLaundryTime : 1524539635884
     * residualTime : 100
     * url : /test
     * haomiao : 6000000000
     * packageId : 147258369
     * icon : /icon
     * id : 17175149783257
     * washStatus : 1
     */

    var id: String? = null
    var baseId: String? = null
    var name: String? = null
    var washStatus: Int = 0
    var desp: String? = null
    var sign: String? = null
    /**
     * residualTime is a Long here but a String in LaundryBean.
     */
    var residualTime: Long = 0
    var url: String? = null
    var packageId: String? = null
    var deviceName: String? = null
    var packageName: String? = null
    var timeLong: Long = 0
    var spend: String? = null
    var score: String? = null
    var lastLaundryTime: Long = 0
    var vendorName: String? = null
    /**
     * Long is needed here: the sample 6000000000 exceeds the Int maximum of 2147483647.
     */
    var haomiao: Long = 0
    var icon: String? = null
}
