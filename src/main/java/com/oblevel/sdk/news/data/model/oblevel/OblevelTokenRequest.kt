/*
 * Builds the signed body for the token request. The flow matches the list-config request, but it
 * uses the smaller device from generateSimpleDevice and adds the source string both to the body
 * and, last, to the signature input.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getAppId
import com.oblevel.sdk.news.utils.getApplicationContext
import com.oblevel.sdk.news.utils.UUIDUtils

/**
 * 获取token请求参数
 */
data class OblevelTokenRequest(
    val sign: String,
    val appid: String,
    val device: Device,
    val source: String
)  {
    companion object {
        fun generateRequest(source: String): OblevelTokenRequest {
            val appid= SdkGlobals.getAppId()
            val timestamp = System.currentTimeMillis() / 1000
            val device = generateSimpleDevice(timestamp)
            // Source is signed after the device string, so the order of the joined parts decides
            // the hash.
            val sign = buildSignature(appid, device.toSignatureString(), source)
            return OblevelTokenRequest(sign = sign, appid = appid, device = device, source = source)
        }
    }


}

/**
 * The device that the token and action report requests carry.
 */
internal fun generateSimpleDevice(ts: Long): Device {
    // Only identifiers, channel, package name and ts are set here, and every other Device field
    // takes its default value.
    val (uuid: String, md5Uuid: String?) = UUIDUtils.getUUIDPair()
    val context= SdkGlobals.getApplicationContext()
    return Device(
        channel = SdkGlobals.channel,
        deviceId = uuid,
        packageName = DeviceInfoUtils.getPackageName(context),
        ts = ts,
        uuid = md5Uuid,
        version = 4,
    )
}
