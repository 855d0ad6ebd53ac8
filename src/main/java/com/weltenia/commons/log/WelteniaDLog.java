package com.weltenia.commons.log;

import android.util.Log;

/**
 * android.util.Log wrapper. Debug output is written only while debuggable is on;
 * warnings and errors are always written.
 */
public class WelteniaDLog {

    private static volatile boolean sDebuggable = false;

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static void d(String tag, String msg) {
        if (sDebuggable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
