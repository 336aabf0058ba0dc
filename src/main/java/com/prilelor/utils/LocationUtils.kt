package com.prilelor.utils

object LocationUtils {
}
