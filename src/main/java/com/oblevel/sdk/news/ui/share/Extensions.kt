/*
 * Small stateless helpers for the share UI: converting an object to a map through a Gson JSON
 * round trip, turning failed calls into values (ApiResult.Failure or a null Response), mapping
 * nulls to empty strings, tinting the status bar, and hex digests of strings.
 */
package com.oblevel.sdk.news.ui.share

import android.app.Activity
import android.util.Log
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.ApiResult
import com.oblevel.sdk.news.utils.HashMapTypeToken
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.StatusBarUtil
import java.io.IOException
import kotlinx.coroutines.CancellationException
import java.security.MessageDigest
import okhttp3.Call
import okhttp3.Response

inline fun <reified T> T.toHashMap(): HashMap<String, Any> {
    val gson = SdkGlobals.instance.gson
    return gson.fromJson(gson.toJson(this), HashMapTypeToken().type)
}

/**
 * Any Throwable from block, not only I/O errors, is logged and becomes a Failure carrying
 * errorMessage; a cancellation goes on to the caller.
 */
internal suspend inline fun <T> requestSafely(crossinline block: suspend () -> ApiResult<T>, errorMessage: String): ApiResult<T> {
    return try {
        block()
    } catch (t: Throwable) {
        // Rethrowing lets coroutine cancellation reach the caller instead of being reported as a
        // Failure.
        if (t is CancellationException) throw t
        Log.e("okhttp", t.toString())
        ApiResult.Failure(errorMessage = errorMessage)
    }
}

/**
 * Only IOException becomes null; any other exception still propagates.
 */
internal fun Call.executeSafe(): Response? {
    return try {
        this.execute()
    } catch (e: IOException) {
        null
    }
}

fun nullToEmpty(str: String?): String {
    return str ?: ""
}

fun Number?.numberToString(): String {
    return this?.toString() ?: ""
}

/**
 * The toolbar background color is applied first, then the status bar icon style is chosen from the
 * dark mode status.
 */
internal fun Activity.setStatusBarFollowNightMode() {
    val isToolbarBgDark = StatusBarUtil.getDarkModeStatus(this)
    StatusBarUtil.setStatusBarColor(this, R.color.oblevel_toolbar_bg)
    StatusBarUtil.setLightStatusBar(this, isToolbarBgDark, true)
}

fun String.md5(): String {
    return digest(this, "MD5")
}

/**
 * An algorithm name that MessageDigest does not know throws NoSuchAlgorithmException.
 */
fun digest(str: String, alg: String): String {
    val md = MessageDigest.getInstance(alg)
    val bytes = str.toByteArray()
    val digest = md.digest(bytes)
    // Lowercase hex, two digits per byte
    var result = ""
    for (b in digest) {
        // A negative byte formats as unsigned, so -1 gives "ff" and 10 gives "0a"; MD5 therefore
        // yields 32 characters.
        result += "%02x".format(b)
    }
    return result
}
