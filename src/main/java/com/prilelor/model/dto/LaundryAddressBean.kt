package com.prilelor.model.dto

//序号
//洗衣店名称
//联系人号码
//距离
//洗衣图片
//洗衣店id
//经纬度
class LaundryAddressBean : Dto() {
    var name: String? = null

    var distance: String? = null
    var image: String? = null
    var id: String? = null
    /**
     * Coordinates arrive as strings and must be parsed before any map or distance calculation.
     */
    var latitude: String? = null
    var longitude: String? = null
    var number: String? = null
}
