package com.prilelor.dto

/**
 * Order record; most fields are nullable strings, so readers must handle both null and the "0"
 * placeholders the field notes describe.
 */
class OrderBean : Dto() {
    var amount: String? = null // 订单金额

    var baseId: String? = null // 基站ID(没有就为0)

    var baseName: String? = null // 基站名称
    var createTime: Long = 0 // 下单时间(时间戳)

    var drierPassword: String? = null // 烘干机密码
    var endTime: String? = null // 服务结束时间

    var from: String? = null // 状态((wid: 维修中;doing: 进行中; cancel: 已取消; ready: 等待; end: 已结束;reserve: 预定;return:退换货))

    var haomiao: Long = 0
    var id: String? = null // 订单ID

    var imei: String? = null // 设备码
    var isRefund: Int = 0 // 是否可以退款 1可以 0不可以
    var memo: String? = null // 是否评价 若有值就已经评价(不用显示),若无则显示评价按钮
    var orderFrom: Int = 0 // 订单来源 1微信,2支付宝,3小程序
    var orderNo: String? = null // 订单号
    var p_appId: String?=null// 支付appid
    var packageId: String? = null // 洗衣服务ID(如果没有,就为0) 用于显示洗衣计划和每天时间 和 周套餐订单还是月套餐订单

    var packageName: String? = null // 洗衣计划名称
    var packageTime: String? = null

    var productId: String? = null // 商品id(没有则为0)

    var productName: String? = null // 商品名称

    var refundImages: List<ImageBean>? = null

    var refundNo: String? = null // 退款单号,用于请求退款详情单号

    var refundReason: String? = null // 退款原因

    var refuseReason: String? = null // 拒绝原因

    var score: String? = null // 评价()

    var spend: String? = null // 消费金额,若金额为0就不显示

    var startTime: String? = null // 服务开始时间

    /**
     * Holds refund progress as an Int. The order state is the string code in from and
     * washStatusString.
     */
    var status: Int = 0 // 0待退款,1拒绝退款,2.同意退款,3.已退款

    var timeLong: String? = null // 预约时长

    var userId: String? = null

    var vendorName: String? = null // 商家名称

    var washStatus: Int = 0 // 洗衣状态(0: 洗涤中, 1: 烘干中, 2: 完成)

    var washStatusString: String? = null // 订单状态((wid: 维修中;doing: 进行中; cancel: 已取消; ready: 等待; end: 已结束;reserve: 预定;return:退换货)

    /**
     * Unlike the other Int fields this one is nullable, so it can be null despite the default of
     * 1.
     */
    var deviceType: Int? = 1

    var processType: Int = 1 // 流程类型:1商城,2公众号,3小程序

    /**
     * Element type of refundImages. That list itself may be null rather than empty.
     */
    class ImageBean {
        var createTime: Long = 0
        var id: Int = 0
        var orderId: Int = 0
        var refundId: Int = 0


        var status: Int = 0
        var url: String? = null
    }
}
