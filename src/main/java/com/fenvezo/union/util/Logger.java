package com.fenvezo.union.util;

import android.util.Log;

/** The SDK's log: debug and info lines only while the log switch is on, errors always. */
public class Logger {
    private static final String TAG = "FenvezoUnion";
    public static boolean logSwitch = false;

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (logSwitch) {
            Log.d(tag, msg);
        }
    }

    public static void info(String msg) {
        if (logSwitch) {
            Log.i(TAG, msg);
        }
    }

    public static void logError(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logException(Exception e) {
        logError(TAG, e);
    }
}
