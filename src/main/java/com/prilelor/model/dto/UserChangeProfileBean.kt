/*
 * Describes a single profile edit as a user id plus the name and new value of one field.
 */
package com.prilelor.model.dto

/**
 * 修改资料
 */

class UserChangeProfileBean : Dto() {

    var userId: String? = null            //用户id
    var modifyName: String? = null        //修改名称，例：性别，昵称(gender，NName)
    var modifyValue: String? = null       //修改值

}
