/*
 * Holds one ad's fields as a mutable data class; every property has a default, so an instance can
 * be created with no arguments.
 */
package com.prilelor.model.dto

data class AdObject(
    var imp_id: String = "",
    var nurl: String = "",
    var price: Int = 0,
    var crid: String = "",
    var deal_id: String = "",
    var interact_type: Int = -1,
    var image: Image = Image(),
    var images: Array<Image> = emptyArray(),
    var video: Video = Video(),
    var logo: Image = Image(),
    var title: String = "",
    var desc: String = "",
    var add_logo: Int = 0,
    var op_mode: Int = 0,
    var op_slogan: String = "",
    var button: String = "",
    var lp: String = "",
    var deeplink: String = "",
    var wxoid: String = "",
    var wxp: String = "",
    var store_id: String = "",
    var app_info: AppInfo = AppInfo(),
    var pm: List<String> = arrayListOf(),
    var cm: List<String> = arrayListOf(),
    var em: Em? = null
)
