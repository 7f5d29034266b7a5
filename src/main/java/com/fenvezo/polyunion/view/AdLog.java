/*
 * Sends the mediation SDK's log lines to android.util.Log under one tag. Debug, info, warn and
 * verbose lines are written only while the union SDK's static Logger.logSwitch is on, and errors
 * are always written. The remaining methods forward to these.
 */
package com.fenvezo.polyunion.view;

import android.util.Log;

import com.fenvezo.union.util.Logger;

/** The mediation SDK's log: lines only while AdView.setLogSwitch has it on, errors always. */
public class AdLog {
    private static final String TAG = "FenvezoPoly";

    public static void debug(String msg) {
        if (Logger.logSwitch) Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (Logger.logSwitch) Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        if (Logger.logSwitch) Log.w(TAG, msg);
    }

    public static void verbose(String msg) {
        if (Logger.logSwitch) Log.v(TAG, msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void printInfoLog(String msg) {
        info(msg);
    }

    public static void printDebugLog(String msg) {
        debug(msg);
    }

    public static void error(Throwable e) {
        // String.valueOf turns a throwable that has no message into the text "null" instead of
        // passing null as the log text.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logException(Exception e) {
        error(e);
    }

    public static void printExceptionLog(Exception e) {
        error(e);
    }
}
