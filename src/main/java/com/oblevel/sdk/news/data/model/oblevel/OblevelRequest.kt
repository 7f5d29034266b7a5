/*
 * Holds helpers shared by the request builders. buildSignature signs joined fields with the API
 * key, the two mappers turn device states into numeric codes for generateDevice, and showLargeLog
 * splits long text across several log lines.
 */
package com.oblevel.sdk.news.data.model.oblevel

import android.util.Log
import com.oblevel.sdk.news.ui.share.md5
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getApplicationContext

/**
 * 构建签名
 */
internal fun buildSignature(vararg params: String?): String {
    // Nulls are dropped and the rest are joined directly, so ("a", null, "bc") gives "abc", and
    // the API key is appended before hashing.
    val signatureStr = params.filterNotNull().joinToString("")
    return (signatureStr + SdkGlobals.apiKey).md5()
}

// 将设备网络状态转换为接口使用的网络类型编码，未知时为0
fun getNetworkType(): Int {
    // For example, state 3 maps to 2, and any unlisted state such as 2 maps to 0.
    return when (DeviceInfoUtils.getNetWorkState(SdkGlobals.getApplicationContext())) {
        1 -> 11
        3 -> 2
        4 -> 3
        5 -> 4
        6 -> 5
        7 -> 1
        else -> 0
    }
}

// 将运营商类型转换为接口使用的编码，未知时为0
fun getOperatorType(): Int {
    // Codes 1 to 3 pass through unchanged, and every other value becomes 0.
    return when (DeviceInfoUtils.getOperatorType()) {
        1 -> 1
        2 -> 2
        3 -> 3
        else -> 0
    }
}
 /**
  * Prints at error level in chunks of showLength; with 25 chars and showLength 10, it prints chars
  * 0 to 9 and then recurses on the other 15, which prints 10 and then 5.
  */
 fun showLargeLog(logContent: String, showLength: Int, tag: String) {
    var logContent = logContent

    //当截取的logcontent大于系统每次log打印的最大字数时，再次截取logcontent，并递归调用本方法
    if (logContent.length > showLength) {
        val show: String = logContent.substring(0, showLength)
        Log.e(tag, show)
        if (logContent.length - showLength > showLength) {
            val partLog: String = logContent.substring(showLength, logContent.length)
            showLargeLog(partLog, showLength, tag)
        } else {
            val printLog: String = logContent.substring(showLength, logContent.length)

            Log.e(tag, printLog)
        }
    } else {
        Log.e(tag, logContent)
    }
}
