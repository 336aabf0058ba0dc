package com.prilelor.model.dto

import kotlin.text.trimIndent

/**
 * Generated equals and hashCode compare deals by reference, since it is an Array.
 */
data class Imp(
    var id: String = "",      //广告位的id。
    var tagid: String = "",      // 流量方的广告位 ID（流量方分配），便于还原广告位核对收益。
    var w: Int = 0,  //广告宽值。
    var h: Int = 0,  //广告高值。
    var pos_type: Int? = 0,
    /**
     * bid_type	int	广告位的竞拍方式。
    1：CPM 竞拍（优选）
    2：OCPC 竞拍，流量方广告位与 SSP 帐号绑定
     */
    var bid_type: Int? = 0,
    var bidfloor: Int? = 0,
    /**
     * deals	优惠类型对象组。本次竞价 DSP 需要推售的优惠券 ID。
     */
    var deals: Array<Deal>? = null,
) {
    /**
     * deals is an Array, so this prints its type and hash rather than the deals; null prints
     * "null".
     */
    override fun toString(): String {
        return """
            id        = $id,
            tagid     = $tagid,
            w         = $w,
            h         = $h,
            pos_type  = $pos_type,
            bid_type  = $bid_type,
            bidfloor  = $bidfloor,
            deals     = $deals,
        """.trimIndent()
    }
}
