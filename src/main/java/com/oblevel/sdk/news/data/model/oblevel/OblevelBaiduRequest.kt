/*
 * Builds the signed request for one page of a Baidu-backed news list. generateRequest gets the app
 * id and a full device stamped with the current time in seconds. It works out the category ids and
 * list scene from the channel, then signs the paging, ad-count and device fields before assembling
 * the object.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.oblevel.sdk.news.data.model.baidu.BAIDU_CUSTOM_CHANNELS
import com.oblevel.sdk.news.data.model.baidu.BAIDU_CUSTOM_CHANNEL_LOCAL
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getAppId

data class OblevelBaiduRequest(
    val sign: String,
    val appid: String,
    val catIds: List<String>,
    val catType: Int,
    val city: String?,
    val device: Device,
    val keywords: List<String>?,
    val listScene: Int,
    val pageIndex: Int,
    val pageSize: Int,
    val adCount: Int,
) {

    companion object {

        fun generateRequest(
            channel: String,
            catType: Int,
            city: String?,
            pageIndex: Int,
            pageSize: Int,
            adCount: Int,
            keywords: List<String>?,
        ): OblevelBaiduRequest {
            val appId = SdkGlobals.instance.getAppId()
            val device =
                generateDevice(timeStamp = System.currentTimeMillis() / 1000)
            // A channel found in BAIDU_CUSTOM_CHANNELS sends no category id. Any other channel,
            // such as "1001", is sent as the single id ["1001"].
            val catIds =
                if (BAIDU_CUSTOM_CHANNELS.contains(channel).not()) listOf(channel) else listOf()
            // Only the local channel gets scene 6, and every other channel uses 0.
            val listScene = if (channel == BAIDU_CUSTOM_CHANNEL_LOCAL) 6 else 0
            // keywords go into the body but not into the signature. catIds are joined with no
            // separator, so ["1001"] is signed as "1001" and an empty list as empty text.
            return OblevelBaiduRequest(
                sign = buildSignature(
                    adCount.toString(),
                    appId,
                    catIds.joinToString(""),
                    catType.toString(),
                    city,
                    device.toSignatureString(),
                    listScene.toString(),
                    pageIndex.toString(),
                    pageSize.toString()
                ),
                appid = appId,
                catIds = catIds,
                catType = catType,
                city = city,
                device = device,
                keywords = keywords,
                listScene = listScene,
                pageIndex = pageIndex,
                pageSize = pageSize,
                adCount = adCount,
            )
        }

    }
}
