/*
 * Subclasses JPushMessageReceiver with no overrides, so the library's default handling applies.
 */
package com.prilelor.receiver

import cn.jpush.android.service.JPushMessageReceiver

class MyJPushMessageReceiver : JPushMessageReceiver()
