package com.prilelor.service

/**
 * Declared with no body, so it adds no members or behaviour.
 */
class MyJCommonService
