package org.tormevel.base.utils;

import android.util.Log;

/**
 * The library's log. Each level has its own switch; BaseApplication.debugMode turns them all on or
 * off together.
 */
public class Logger {
    private static final String TAG = "tormevel";

    public static boolean debugEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;

    private Logger() {
    }

    public static void d(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * Same level as d, with the calling class and line in front of the message.
     */
    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, caller() + String.valueOf(msg));
        }
    }

    public static void logError(String msg) {
        if (errorEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logException(String msg, Throwable throwable) {
        if (errorEnabled) {
            Log.e(TAG, String.valueOf(msg), throwable);
        }
    }

    private static String caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] is caller(), [1] is debug(), [2] is the code that logged.
        if (trace.length > 2) {
            StackTraceElement e = trace[2];
            return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ") ";
        }
        return "";
    }
}
