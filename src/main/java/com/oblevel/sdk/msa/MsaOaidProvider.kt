/*
 * Fetches the OAID through MsaHelper and makes sure the ResultCallback fires at most once. Both
 * the helper's callback and the init-code check set resumed before they report.
 */
package com.oblevel.sdk.msa

import android.content.Context
import com.oblevel.sdk.news.provider.OaidProvider
import com.oblevel.sdk.news.provider.ResultCallback

class MsaOaidProvider(val context: Context) : OaidProvider {
    override fun getOaid(callback: ResultCallback) {
        var resumed = false
        val result = MsaHelper {
            if (!resumed) {
                resumed = true
                callback.onResult(it)
            }
        }.getOaid(context)
        // 这两种初始化结果不会回调，直接返回 null
        if ((result == 1008612 || result == 1008615) && !resumed) {
            resumed = true
            callback.onResult(null)
        }
    }
}
