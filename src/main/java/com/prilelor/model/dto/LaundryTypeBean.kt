/*
 * Mutable record for one selectable wash program; timeLong is a String here, unlike the Long in
 * LastLaundryBean.
 */
package com.prilelor.model.dto

class LaundryTypeBean : Dto() {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var desp: String? = null
    var spend: String? = null
    var timeLong: String? = null //秒值
    var productId: String? = null
    var isChose: Int = 0  //0 是未选中 1是已选中
}
