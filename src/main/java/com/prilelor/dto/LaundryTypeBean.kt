package com.prilelor.dto

class LaundryTypeBean : Dto() {


    /**
     * id : 3698521479
     * productId : 64961
     * name : 去污-除菌
     * desp : 较长洗涤时间，加强洗涤效果
     * timeLong : 85分钟
     * spend : 5元
     * icon : /upload/imgs/shuidi.png
     */

    var id: String? = null
    var productId: String? = null
    var name: String? = null
    var desp: String? = null
    /**
     * These are strings with units, e.g. 85分钟 and 5元, while LastLaundryBean keeps timeLong as a
     * Long.
     */
    var timeLong: String? = null
    var spend: String? = null
    var icon: String? = null
    var isChose: Int = 0//是否 选中
}
