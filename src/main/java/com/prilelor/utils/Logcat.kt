/*
 * Debug logging under the "devlog" tag. Most entry points pass through to logWithTag, which prints
 * only in debug builds. logWithDefaultTag and logLong go through logChunked, which logs in every
 * build. Both paths split long text into 3072-character pieces.
 */
package com.prilelor.utils

import com.prilelor.BuildConfig

class Logcat {
    companion object {
        private val tag = "devlog"

        fun info(message: String) {

            if (BuildConfig.DEBUG) {
                logWithTag(tag, message)
            }

        }


        fun warn(message: String) {
            if (BuildConfig.DEBUG) {
                logWithTag(tag, message)
            }

        }


        fun logWithDefaultTag(message: String) {
            logChunked(tag, message)
        }

        fun logWithTag(tag: String, message: String) {
            if (BuildConfig.DEBUG) {
                android.util.Log.d(tag, "Message length is " + message.length)
                var logString = message
                // Example: a 7000-character message is written as pieces of 3072, 3072 and 856
                // characters, after a line giving its length.
                while (logString.length > MAX_LOG_LENGTH) {
                    var chunk = logString.substring(0, MAX_LOG_LENGTH)
                    android.util.Log.d(tag, chunk)
                    logString = logString.substring(MAX_LOG_LENGTH)
                }
                android.util.Log.d(tag, logString)
            }
        }

        fun logLong(tag: String, message: String) {
            logChunked(tag, message)
        }

        /**
         * The same as info, under the names that callers use.
         */
        fun d(message: String) {
            info(message)
        }

        fun log(message: String) {
            info(message)
        }

        /**
         * The same as logWithTag.
         */
        fun e(tag: String, message: String) {
            logWithTag(tag, message)
        }


        private const val MAX_LOG_LENGTH = 3072


        /**
         * Unlike logWithTag, it has no DEBUG check, and it drops a null or empty tag or message
         * instead of logging it.
         */
        private fun logChunked(tag: String?, msg: String?) {

            if (tag == null || tag.isEmpty()
                    || msg == null || msg.isEmpty()) {
                return
            }

            // 按MAX_LOG_LENGTH分段
            var logContent: String = msg
            while (logContent.length > MAX_LOG_LENGTH) {
                val subMsg = logContent.substring(0, MAX_LOG_LENGTH)
                android.util.Log.d(tag, subMsg)
                logContent = logContent.substring(MAX_LOG_LENGTH)
            }
            android.util.Log.d(tag, logContent)
        }
    }
}
