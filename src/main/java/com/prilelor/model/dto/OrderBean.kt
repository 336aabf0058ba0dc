/*
 * Holds one order record as mutable fields that readers fill and read directly, plus a nested type
 * for its refund pictures. Every field starts at null or a numeric default, so code reading an
 * order must allow for values that were never set.
 */
package com.prilelor.model.dto

class OrderBean : Dto() {
    var baseId: String? = null
    var baseName: String? = null
    var packageId: String? = null
    var productId: String? = null
    var packageName: String? = null
    var productName: String? = null
    var packageTime: String? = null
    var imei: String? = null
    var drierPassword: String? = null
    var vendorName: String? = null
    var userId: String? = null
    var id: String? = null
    var orderNo: String? = null
    var memo: String? = null
    var from: String? = null
    var score: String? = null
    var amount: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var status: Int = 0
    var refundReason: String? = null
    var refuseReason: String? = null
    var timeLong: String? = null
    var spend: String? = null
    var orderFrom: Int = 0
    var createTime: Long = 0
    /**
     * processType and deviceType both start at 1, not 0, but deviceType can also be set to null.
     */
    var processType = 1
    var deviceType: Int? = 1
    var p_appId: String? = null
    var washStatus: Int = 0
    var washStatusString: String? = null
    var haomiao: Long = 0
    var isRefund: Int = 0
    var refundNo: String? = null

    //退货款图片
    var refundImages: MutableList<ImageBean>? = null

    /**
     * One refund picture. orderId and refundId are Ints while the outer order's id is a String, so
     * matching them needs a conversion.
     */
    class ImageBean {
        var id: Int = 0
        var orderId: Int = 0
        var refundId: Int = 0
        var status: Int = 0
        var createTime: Long = 0
        var url: String? = null
    }
}
