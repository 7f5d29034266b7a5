/*
 * Builds a signed request that reports a news action. generateRequest reads the app id and the
 * current time in seconds, builds a device from that time, signs the field values in a fixed
 * order, then packs those values and the signature into one request.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.oblevel.sdk.news.ui.share.numberToString
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getAppId

data class OblevelNewsActionRequest(
    val sign: String,
    val action: Action,
    val adCount: Int? = null,
    val appid: String,
    val count: Int? = null,
    val device: Device,
    val news: String?,
    val newsList: List<String>?,
    val newsTab: String?,
    val result: ReportResult?,
    val source: String?,
    val timeCost: Long?
) {
    companion object {
        fun generateRequest(
            action: Action,
            adCount: Int? = null,
            count: Int? = null,
            news: String?,
            newsList: List<String>?,
            newsTab: String?,
            result: ReportResult?,
            source: String?,
            timeCost: Long?
        ): OblevelNewsActionRequest {
            val appId = SdkGlobals.getAppId()
            // Integer division drops the milliseconds, so 12345 ms becomes 12 seconds.
            val seconds: Long = System.currentTimeMillis() / 1000
            val device = generateSimpleDevice(seconds)
            // Arguments follow the field order of the class, without sign. Absent values stay
            // null, and newsList is joined with no separator, so ["a","b"] becomes "ab".
            val sign = buildSignature(
                action.value,
                adCount.numberToString(),
                appId,
                count.numberToString(),
                device.toSignatureString(),
                news,
                newsList?.joinToString(""),
                newsTab,
                result?.value,
                source,
                timeCost?.toString()
            )
            // The values set here must be the same ones passed to buildSignature, or the signature
            // no longer matches them.
            return OblevelNewsActionRequest(
                action = action,
                adCount = adCount,
                appid = appId,
                count = count,
                device = device,
                news = news,
                newsList = newsList,
                newsTab = newsTab,
                result = result,
                source = source,
                timeCost = timeCost,
                sign = sign
            )
        }
    }
}
