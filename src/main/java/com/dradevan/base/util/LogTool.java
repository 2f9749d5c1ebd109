/*
 * Wraps android.util.Log behind one static isDebug switch. Every overload funnels into a variant
 * that takes a tag, and that variant writes nothing while the switch is off.
 */
package com.dradevan.base.util;

import android.util.Log;

/**
 * 日志：isDebug 打开时写到 android.util.Log
 */
public class LogTool {
    /**
     * A static boolean, so it is false until some caller sets it. Until then all logging is
     * silent.
     */
    public static boolean isDebug;
    public static final String TAG_PUBLIC = "DradeVanSdk";

    public static void d(String msg) {
        d(TAG_PUBLIC, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null msg into "null", so Log never receives null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG_PUBLIC, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        v(TAG_PUBLIC, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG_PUBLIC, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(Throwable t) {
        // Uses the throwable's toString as the message and passes the throwable again so the stack
        // trace is logged.
        e(String.valueOf(t), t);
    }

    public static void e(String msg, Throwable t) {
        if (isDebug) {
            // This overload always logs under TAG_PUBLIC.
            Log.e(TAG_PUBLIC, String.valueOf(msg), t);
        }
    }
}
