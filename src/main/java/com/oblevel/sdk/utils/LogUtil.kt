/*
 * Sends messages to Android's log under one fixed tag. Each message is prefixed with the calling
 * class's simple name, method, source line and thread name. Verbose, debug and info calls print
 * only while showDebugLog is true; warn, error and wtf calls always print.
 */
package com.oblevel.sdk.utils

import android.util.Log

object LogUtil {

    private const val TAG = "OblevelNewsSdk"
    /**
     * False by default, so v, d and i stay silent until it is set.
     */
    var showDebugLog = false

    /**
     * Index 4 is right only when this is called directly from a public method here; another
     * wrapper layer would shift it.
     */
    private fun generateLogPrefix(): String {
        // Frame 4 is the code that called one of the logging methods
        val stackTrace = Thread.currentThread().stackTrace[4]
        // Keeps the text after the last dot, e.g. "com.oblevel.sdk.Foo" gives "Foo".
        val clazz = stackTrace.className.let {
            it.substring(it.lastIndexOf(".") + 1)
        }
        val method = stackTrace.methodName
        val line = stackTrace.lineNumber
        val threadName = Thread.currentThread().name
        // Example output: "Foo.load(42)(main):".
        return String.format("%s.%s(%d)(%s):", clazz, method, line, threadName)
    }

    fun v(msg: String) {
        if (showDebugLog) {
            Log.v(TAG, generateLogPrefix() + msg)
        }
    }

    fun v(msg: String, tr: Throwable) {
        if (showDebugLog) {
            Log.v(TAG, generateLogPrefix() + msg, tr)
        }
    }

    fun d(msg: String) {
        if (showDebugLog) {
            Log.d(TAG, generateLogPrefix() + msg)
        }
    }

    fun d(msg: String, tr: Throwable) {
        if (showDebugLog) {
            Log.d(TAG, generateLogPrefix() + msg, tr)
        }
    }

    fun i(msg: String) {
        if (showDebugLog) {
            Log.i(TAG, generateLogPrefix() + msg)
        }
    }

    fun i(msg: String?, tr: Throwable?) {
        if (showDebugLog) {
            Log.i(TAG, generateLogPrefix() + msg, tr)
        }
    }

    /**
     * A null msg prints as "null" after the prefix.
     */
    fun w(msg: String?) {
        Log.w(TAG, generateLogPrefix() + msg)
    }

    fun w(msg: String?, tr: Throwable?) {
        Log.w(TAG, generateLogPrefix() + msg, tr)
    }

    fun e(msg: String?) {
        Log.e(TAG, generateLogPrefix() + msg)
    }

    fun e(msg: String?, tr: Throwable?) {
        Log.e(TAG, generateLogPrefix() + msg, tr)
    }

    fun wtf(msg: String?) {
        Log.wtf(TAG, generateLogPrefix() + msg)
    }

    fun wtf(msg: String?, tr: Throwable?) {
        Log.wtf(TAG, generateLogPrefix() + msg, tr)
    }
}
