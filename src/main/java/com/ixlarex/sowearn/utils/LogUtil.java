/*
 * Wraps android.util.Log so that each level logs only when the caller passes isDebug as true.
 */
package com.ixlarex.sowearn.utils;

import android.util.Log;

/**
 * Log 根据 isDebug 输出
 */
public class LogUtil {

    public static int v(boolean isDebug, String tag, String msg) {
        if (isDebug) {
            return Log.v(tag, msg);
        }else {
            // When disabled nothing is logged and 1 is returned whatever the message, in place of
            // Log's written byte count; the other levels follow the same rule.
            return 1;
        }

    }

    public static int i(boolean isDebug, String tag, String msg) {
        if (isDebug) {
            return Log.i(tag, msg);
        }else {
            return 1;
        }
    }

    public static int d(boolean isDebug, String tag, String msg) {
        if (isDebug) {
            return Log.d(tag, msg);
        }else {
            return 1;
        }
    }

    public static int w(boolean isDebug, String tag, String msg) {
        if (isDebug) {
            return Log.w(tag, msg);
        }else {
            return 1;
        }
    }

    public static int e(boolean isDebug, String tag, String msg) {
        if (isDebug) {
            return Log.e(tag, msg);
        }else {
            return 1;
        }
    }

}
