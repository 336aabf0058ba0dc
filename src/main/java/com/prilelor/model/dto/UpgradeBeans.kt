/*
 * Carries the description of one available app version, such as its package, version, file
 * location and size, with level choosing between optional and forced update.
 */
package com.prilelor.model.dto

class UpgradeBeans : Dto() {

    var appkey: String? = null                      //appkey
    var createTime: String? = null                  //创建时间
    var description: String? = null                 //描述
    var fileSize: Long = 0                 //大小
    var fileUrl: String? = null                     //地址
    var id: Int = 0                             //id
    var level: Int = 0                          //更新类型，0可选更新，1强制更新
    var packageName: String? = null                 //包名
    var versionCode: Int = 0                    //版本号
    var versionName: String? = null                 //版本名


}
