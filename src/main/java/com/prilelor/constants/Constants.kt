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

    /*
     * Read by the older screens (com.prilelor.activity, pay).
     */

    /** The same values for Java callers that write Constants.INSTANCE. */
    @JvmField
    val INSTANCE = this

    /** Preferences key of the school chosen while no user is signed in (JSON of a SchoolDto). */
    val LOCATION_SCHOOL_KEY = "location_school"

    /** The WeChat app id, as the current code registers it (Apkey). */
    val WXAPP_ID: String
        get() = com.prilelor.utils.app.Apkey.getApkey().appId

    /** Message what of an Alipay result posted by PayManage.startAliPay (the value AppToPayActivity uses for it). */
    val PAY_RESULT = 1861

    /** Request code of a points payment whose answer carries "payCode" (the older screens; the value the old BlowerModeActivity gives it). */
    const val SCORE_PAY = 0X255
  }
}
