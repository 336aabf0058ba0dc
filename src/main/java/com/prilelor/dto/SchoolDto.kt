package com.prilelor.dto

class SchoolDto : Dto() {
    var address: String? = null // 地址

    var cityId: String? = null // 城市ID

    var createTime: Long = 0 // 创建时间

    /**
     * Kept as a string, so "0" must be parsed before any numeric comparison.
     */
    var distance: String? = null // 距离(没有距离属性就是0)

    /**
     * Opening hours are strings, while createTime and modifyTime are Long values.
     */
    var endTime: String? = null // 结束营业时间

    var id: Int = 0 // 商家ID

    /**
     * "id": 商家ID
     * "number": 127,                               // 数量
     * "status": 商家状态(1开放,0关闭)
     * "sort": 顺序
     * "name": 商家名字,
     * "parentId": 父类
     * "cityId": 城市
     * "showName": 显示名字,
     * "modifyTime":修改时间,
     * "timeStatus": 时间状态,
     * "vendorId": 商家ID,
     * "createTime":创建时间
     * "provinceId": 省份
     */
    var image: String? = null // 商家照片

    /**
     * Latitude and longitude are strings and must be parsed before any coordinate math.
     */
    var latitude: String? = null // 经纬度

    var longitude: String? = null // 经纬度

    var modifyTime: Long = 0 // 修改时间

    var name: String? = null

    var number: Int = 0

    var parentId: Int = 0

    var provinceId: String? = null // 省份ID

    var showName: String? = null // 商家名称

    var sort: Int = 0

    var startTime: String? = null // 服务开始时间

    var status: Int = 0

    var timeStatus: String? = null // 状态

    var vendorId: Int = 0
}
