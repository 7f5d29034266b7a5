/*
 * Builds the signed request body for reporting an ad action. generateRequest reads the app id and
 * makes a simple device stamped with the current time. It passes the action, the ad's signature
 * string, the app id, the device's signature string, the tab and the result value to
 * buildSignature, then assembles the object.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getAppId
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue

data class OblevelAdActionRequest(
    val sign: String,
    val action: Action,
    val adver: Adver,
    val appid: String,
    val device: Device,
    val lastNews: String? = null,
    val newsTab: String?,
    val result: ReportResult? = null,
) {

    companion object {

        fun generateRequest(
            action: Action,
            adver: Adver,
            newsTab: String? = null,
            result: ReportResult?,
        ): OblevelAdActionRequest {
            val appId = SdkGlobals.instance.getAppId()
            // The timestamp is in whole seconds, so 1700000000123 ms becomes 1700000000.
            val device = generateSimpleDevice(System.currentTimeMillis() / 1000)
            // lastNews keeps its null default here and is not one of the signed values.
            return OblevelAdActionRequest(
                sign = buildSignature(
                    action.value,
                    adver.toSignatureString(),
                    appId,
                    device.toSignatureString(),
                    newsTab,
                    result?.value,
                ),
                action = action,
                adver = adver,
                appid = appId,
                device = device,
                newsTab = newsTab,
                result = result
            )
        }

    }

    data class Adver(
        val count: Int = 1,
        val index: Int? = null,
        val slot: String,
        val source: String,
        val subSource: String? = null,
        val tag: String? = null,
        val type: Type,
    ) {
        /**
         * Joins the fields with no separators and writes a null index, subSource or tag as empty
         * text. For example, count 1, no index, slot "s1", source "x" and type FLOW give
         * "1s1xflow".
         */
        fun toSignatureString(): String {
            return StringBuilder()
                .append(count)
                .append(index ?: "")
                .append(slot)
                .append(source)
                .append(subSource ?: "")
                .append(tag ?: "")
                .append(type.value)
                .toString()
        }
    }

    /**
     * Gson reads and writes this enum through EnumByValueAdapter. The value strings are also the
     * text the signature uses, so NATIVE_AD appears as "normal".
     */
    @JsonAdapter(EnumByValueAdapter::class)
    enum class Type(override val value: String) : HasValue<String> {
        FLOW("flow"),
        NATIVE_AD("normal")
    }
}
