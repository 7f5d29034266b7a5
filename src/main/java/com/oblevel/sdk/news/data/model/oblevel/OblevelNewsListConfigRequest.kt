/*
 * Builds the signed request body for the news list config call. generateRequest reads the app id,
 * takes the current time in whole seconds, builds the full Device through generateDevice and then
 * signs the app id together with that device's signature string. Because the timestamp goes into
 * the device before signing, the signature covers the same ts value that is sent. generateDevice
 * takes its values from SdkGlobals and DeviceInfoUtils.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getAppId
import com.oblevel.sdk.news.utils.getApplicationContext
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.UUIDUtils

data class OblevelNewsListConfigRequest(
    val sign: String,
    val appid: String,
    val device: Device
)  {
    companion object {
        fun generateRequest():OblevelNewsListConfigRequest {
            val appid= SdkGlobals.getAppId()
            // Dividing by 1000 gives whole seconds, so 12345678 ms becomes 12345.
            val timestamp = System.currentTimeMillis() / 1000
            val device = generateDevice(timestamp)
            // buildSignature joins its arguments with no separator, so swapping appid and the
            // device string would give a different hash.
            val sign = buildSignature(appid, device.toSignatureString())
            return OblevelNewsListConfigRequest(sign = sign, appid = appid, device = device)
        }
    }
}

/**
 * The full device that the list-config and Baidu list requests carry.
 */
internal fun generateDevice(timeStamp: Long): Device {
    // The first value of the pair fills deviceId, and the second, nullable value fills uuid as it
    // is.
    val (uuid: String, md5Uuid: String?) = UUIDUtils.getUUIDPair()
    val context= SdkGlobals.getApplicationContext()
    // The metrics are read once, and both screen height and screen width come from them.
    val mDisplayMetrics = DeviceInfoUtils.getDisplayMetrics(context)

    return Device(
        androidId = DeviceInfoUtils.getAndroidId(context),
        brand = DeviceInfoUtils.getBrand(),
        channel = SdkGlobals.channel,
        deviceId = uuid,
        imei = DeviceInfoUtils.getImei(context),
        model = DeviceInfoUtils.getModel(),
        network = getNetworkType(),
        oaid = SdkGlobals.oaid,
        operator = getOperatorType(),
        packageName = DeviceInfoUtils.getPackageName(context),
        screenHeight = mDisplayMetrics.heightPixels,
        screenWidth = mDisplayMetrics.widthPixels,
        ts = timeStamp,
        uuid = md5Uuid,
        version = 4,
        versionCode = DeviceInfoUtils.getVersionCode(context),
        versionName = DeviceInfoUtils.getVersionName(context)
    )
}
