/*
 * Subclasses JCommonService with an empty body, keeping the library's default behavior.
 */
package com.prilelor.service

import cn.jpush.android.service.JCommonService

class MyJCommonService : JCommonService()
