package com.prilelor.model.dto

//洗衣机号码
//显示名称 如果没有就显示洗衣机号码，否则显示名称
//离线、使用中、空闲
//id（主键）
//洗衣机名称
//状态（枚举）

class LaundryBean : Dto() {
    var id: String? = null
    var type: Int = 0 //设备类型（枚举）
    /**
     * Defaults to 1 when nothing else is set.
     */
    var processType:Int=1   //工艺类型：1 草木灰3P； 2 花露水
    var baseId: Int = 0//设备ID
    var name: String? = null
    var deviceName: String? = null//洗衣机名称
    var vendorMobile: String? = null//商戶電話號碼
    var createTime: Long = 0
    var modifyTime: Long = 0
    var url: String? = null //圖片地址全
    var count: Int = 0 //收藏次数
    var longitude: String? = null //中心点所在经度
    var latitude: String? = null //中心点所在纬度

    var imei: String? = null //设备imei号
    var deviceCode: String? = null//设备编号
    var vendorId: Int = 0 //商戶id
    var onOffStatus: Int = 0 //洗衣机在线状态  // 0：设备离线，1：设备在线
    var washStatus: Int = 0 //洗衣机使用状态  // 1-使用中，2-空闲，3-已预约
    /**
     * Unlike washStatus, this field also uses 0 for offline, so the two codes do not map one to
     * one.
     */
    var status = 0     //    0.离线   1.使用中       2.空闲      3.预约
    //1-洗衣机,2-烘干机,3-消毒柜,4-搅拌机,5-搅拌机1代3/3,6-洗衣机2代4/5
    var collection = 0 //收藏
    var score: Int = 0
    var isUse: Int = 0//是否正在使用
    var sign: String? = null
    var desp: String? = null//备注
    var distance: String? = null
    /**
     * A String here, though LastLaundryBean keeps residualTime as a Long.
     */
    var residualTime: String? = null//等待使用的/剩余时间
    var showName: String? = null//显示的名称
    var online =0//是否在线 1在线 0离线
    var versionCode:Int=0   //版本号


    var lastLaundryTime: Long = 0//上次洗衣机使用的时间
    var lastCleanTime: Long = 0//上次清洁的时间
    var appointmentStatus=0   //是否当前用户预约：0、无预约，当前用户未预约，1、当前用户已预约，仅消毒模式有效
    var cumulativeUseNumber = 0 //累计使用次数  5/10
    var monthUseNumber = 0 //月使用次数
    var showMobile=0 //是否显示手机号码  0 不显示 1 显示

    /**
     * Written by hand, so a new field is missing from this text until it is added here.
     */
    override fun toString(): String {
        return "LaundryBean(id=$id, baseId=$baseId, name=$name, status=$status, createTime=$createTime, modifyTime=$modifyTime, washStatus=$washStatus, onOffStatus=$onOffStatus, sign=$sign, " +
                "vendorMobile=$vendorMobile, url=$url, deviceName=$deviceName, score=$score, vendorId=$vendorId, deviceCode=$deviceCode, imei=$imei, longitude=$longitude, " +
                "latitude=$latitude, lastLaundryTime=$lastLaundryTime, lastCleanTime=$lastCleanTime, desp=$desp, distance=$distance, residualTime=$residualTime, " +
                "showName=$showName, isUse=$isUse, collection=$collection, count=$count, type=$type, processType=$processType, online=$online, versionCode=$versionCode, " +
                "cumulativeUseNumber=$cumulativeUseNumber, monthUseNumber=$monthUseNumber, appointmentStatus=$appointmentStatus, showMobile=$showMobile)"

    }

    /**
     * Offline wins: when onOffStatus is 0, washStatus is ignored. Any washStatus outside 1 to 3
     * shows "未知". Read as the property status_2 (Java: getStatus_2()).
     */
    val status_2: String get() {
        return if (onOffStatus == 0) { //设备离线
            "离线"
        } else {
            when (washStatus) {
                1 -> "使用中"
                2 -> "空闲"
                3 -> "已预约"
                else -> "未知"
            }
        }
    }
}
