package com.prilelor.model.dto

import kotlin.text.trimIndent

/**
 * A no-argument Geo has gps_type 0, the IP lookup method, at coordinates 0.0, 0.0.
 */
data class Geo(
    /**
     * gps_type	设备获取 gps 的方式。
    0：IP 地址反查（用于在未获取用户 gps 授权时）
    1：GPS（Global Positioning System，全球定位系统）
    2：基站定位
     */
    var gps_type: Int = 0,
    var lat: Double = 0.0,
    var lon: Double = 0.0,
) {
    override fun toString(): String {
        return """
            gps_type = $gps_type
            lat = $lat
            lon = $lon
        """.trimIndent()
    }
}
