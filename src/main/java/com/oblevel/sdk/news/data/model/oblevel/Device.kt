/*
 * Describes the device and app as a Gson model, with packageName written under the JSON key
 * "package". toSignatureString joins every one of the nineteen fields, in declaration order and
 * with no separators, into one string.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.google.gson.annotations.SerializedName
import com.oblevel.sdk.news.ui.share.nullToEmpty
import com.oblevel.sdk.news.ui.share.numberToString

data class Device(
    val androidId: String? = null,
    val brand: String? = null,
    val channel: String? = null,
    val deviceId: String,
    val imei: String? = null,
    val model: String? = null,
    val network: Int? = null,
    val oaid: String? = null,
    val operator: Int? = null,
    val osVersion: String? = null,
    @SerializedName("package") val packageName: String,
    val platform: String = "android",
    val screenHeight: Int? = null,
    val screenWidth: Int? = null,
    val ts: Long,
    val uuid: String? = null,
    val version: Int,
    val versionCode: Long? = null,
    val versionName: String? = null,
) {
    /**
     * The output depends only on field values and append order, so reordering, adding or removing
     * an append changes the string for the same Device.
     */
    fun toSignatureString(): String {

        return buildString {
            append(nullToEmpty(androidId))
            append(nullToEmpty(brand))
            append(nullToEmpty(channel))
            append(nullToEmpty(deviceId))
            append(nullToEmpty(imei))
            append(nullToEmpty(model))
            append(network.numberToString())
            append(nullToEmpty(oaid))
            append(operator.numberToString())
            append(nullToEmpty(osVersion))
            append(nullToEmpty(packageName))
            // Unless a caller overrides it, this contributes the default "android".
            append(nullToEmpty(platform))
            append(screenHeight.numberToString())
            append(screenWidth.numberToString())
            // ts is a non-null Long and is appended directly as its decimal digits, without going
            // through a helper.
            append(ts)
            append(nullToEmpty(uuid))
            append(version.numberToString())
            append(versionCode.numberToString())
            append(nullToEmpty(versionName))
        }
    }
}
