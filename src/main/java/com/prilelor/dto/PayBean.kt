package com.prilelor.dto

class PayBean : Dto() {

    //orderSn	是	String(10)	订单编号
    //subject	是	String(10)	支付标题
    //body	是	String(10)	支付内容
    //productCode	是	String(10)	商品ID
    //amount	是	String(10)	商品价格
    //channel	是	String(10)	支付渠道
    //customChannel	否	String(10)	支付渠道(微信、支付宝)1001 微信原生，1002 支付宝原生。
    //appId	否	String(10)	微信appid ( 微信原生支付时必填 )
    var amount: String? = null
    /**
     * May stay null except for WeChat native payment (customChannel 1001).
     */
    var appId: String? = null
    var body: String? = null
    var channel: String? = null
    /**
     * A string, so the codes 1001 and 1002 travel as text.
     */
    var customChannel: String? = null
    var orderSn: String? = null
    var productCode: String? = null
    var subject: String? = null
}
