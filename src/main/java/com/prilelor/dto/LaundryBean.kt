/*
 * Holds one washer's device, usage and location data as mutable fields. The status_2 getter turns
 * two of those fields into a display label: it reads onOffStatus first and looks at washStatus
 * only when the device is not marked offline.
 */
package com.prilelor.dto

class LaundryBean : Dto() {
    var id: String? = null
    var baseId: Int = 0

    var name: String? = null
    var desp: String? = null
    var showName: String? = null//1号位
    var url: String? = null
    var deviceCode: String? = null
    var onOffStatus: Int = 0// 0：离线
    var washStatus: Int = 0// "洗衣机运行状态"（1：使用中，2：空闲，3：已预约）
    var score: Int = 0//评分
    var residualTime: String? = null//当前状态剩余时间
    var count: Int = 0//收藏次数
    var imei: String? = null//IMEI号//IMEI唯一标识
    var status: Int = 0//	状态
    var vendorId: Int = 0//设备供应商
    var type: Int = 0//	设备类型
    var collection: Int = 0 //:	收藏多少次
    var sign: String? = null//：	标志
    var deviceName: String? = null
    var versionCode: Int = 0//	版本号
    var createTime: Long = 0
    var lastCleanTime: Long = 0//:	上次清洗机器时间 毫秒
    var lastLaundryTime: Long = 0//:	上次洗衣时间 毫秒
    var cumulativeUseNumber: Int = 0//累计使用次数
    var monthUseNumber: Int = 0//:月使用次数
    var online: Int = 0//是否在线 0：否 1：是
    var modifyTime: Long = 0
    var latitude: String? = null//纬度
    var longitude: String? = null//经度
    /**
     * Defaults to 1, unlike the other Int fields here, which start at 0.
     */
    var processType: Int = 1//工序类型
    var distance: String? = null
    var isUse: Int = 0

    /**
     * The offline check runs first, so onOffStatus 0 gives the offline label whatever washStatus
     * holds. Any washStatus other than 1, 2 or 3, including the default 0, gives the unknown
     * label. Example: onOffStatus 1 with washStatus 3 returns the reserved label.
     */
    val status_2: String
        get() {
            var str = ""
            if (onOffStatus == 0) {
                str = "离线"
            } else {//洗衣机运行状态（1：使用中，2：空闲，3：已预约）
                if (washStatus == 2) {
                    str = "空闲"
                } else if (washStatus == 1 || washStatus == 3) {
                    str = if (washStatus == 1) {
                        "使用中"
                    } else {
                        "已预约"
                    }
                } else {
                    str = "未知"
                }
            }
            return str
        }
}
