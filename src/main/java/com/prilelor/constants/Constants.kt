package com.prilelor.constants

import com.prilelor.model.dto.UserBean

/**
 * Process-wide mutable state, shared by every caller and reset only by assignment.
 */
class Constants {
  companion object {
    /**
     * The same values, reached through an instance reference.
     */
    @JvmField
    val instance = this

    /**
     * 存放临时学校名称【切记不能持久化】
     */
    var tempSchoolName: String? = null

    /**
     * Null until assigned; readers must handle no current user.
     */
    var CURRENT_USER: UserBean? = null

    val HAS_PERMISSION = "has_permission"

    val HAS_Agree = "has_agree"
  }
}
