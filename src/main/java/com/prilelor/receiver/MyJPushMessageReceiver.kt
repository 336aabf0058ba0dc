package com.prilelor.receiver

/**
 * Declared with no body, so it adds no members or behaviour.
 */
class MyJPushMessageReceiver
