/*
 * Loads native ads through the Fenvezo aggregation SDK and turns each one into a feed bean for a
 * news channel. loadFenvezoBeans suspends on requestNativeAds, whose NativeAd request reports back
 * through FenvezoAdListener. That listener renders every response and resumes the coroutine, or
 * resumes with an empty list on failure. Express responses become FenvezoAdExpressBean. Other
 * responses become FenvezoAdBean, with a display type chosen from the image count and the channel,
 * and a label naming the upstream ad source. A thrown error and an empty result both give the
 * caller an empty list.
 */
package com.oblevel.sdk.news.data

import android.app.Activity
import com.fenvezo.polyunion.bean.AdSource
import com.fenvezo.polyunion.listener.NativeAdsListener
import com.fenvezo.polyunion.view.AdRequestConfig
import com.fenvezo.polyunion.view.NativeAd
import com.fenvezo.polyunion.view.NativeAdsResponse
import com.oblevel.sdk.news.data.bean.FenvezoAdBean
import com.oblevel.sdk.news.data.bean.FenvezoAdExpressBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getApplicationContext
import com.oblevel.sdk.utils.LogUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class FenvezoNewsAds {

    companion object FenvezoAdLoader {
        //一次加载多个广告
        suspend fun loadFenvezoBeans(
            ctx: Activity,
            slotId: String,
            adNums: Int,
            channelType: TabBean.ChannelType,
            channelName: String,
        ): List<BaseBean> {
            LogUtil.i("getAds")
            // A thrown error yields an empty list here, and the isEmpty check below then returns
            // it.
            val adsResponseList: List<NativeAdsResponse> = try {
                requestNativeAds(
                    ctx,
                    slotId,
                    adNums
                )
            } catch (e: Throwable) {
                emptyList()
            }
            if (adsResponseList.isEmpty()) {
                return emptyList()
            }
            val adsBeans = mutableListOf<BaseBean>()
            adsResponseList.forEachIndexed { index, nativeAdsResponse ->
                val fenvezoId = "fenvezo${nativeAdsResponse.hashCode()}${System.currentTimeMillis()}"
                // Express responses keep only the response and its index. The image, layout and
                // source-label logic below applies only to non-express responses.
                val fenvezoAdBean = if (nativeAdsResponse.isExpressAd) {
                    FenvezoAdExpressBean(
                        id = fenvezoId,
                        slotId = slotId,
                        displayType = BaseBean.DisplayType.EXPRESS_NATIVE_AD,
                        channelType = channelType,
                        newsTab = channelName,
                        nativeAdsResponse,
                        index = index
                    )
                } else {
                    // The image count picks the layout: three or more gives THREE, one or two
                    // gives BIG, and an empty or null list gives NO. For example, two image URLs
                    // give BIG.
                    var display: BaseBean.DisplayType = nativeAdsResponse.imageUrls?.let {
                        if (it.size >= 3) {
                            BaseBean.DisplayType.THREE
                        } else if (it.isEmpty()) {
                            BaseBean.DisplayType.NO
                        } else {
                            BaseBean.DisplayType.BIG
                        }
                    } ?: BaseBean.DisplayType.NO
                    // Video and short-video channels override the image-based choice. An ad with
                    // three images in a VIDEO channel still gets VIDEO, and every other channel
                    // keeps the image-based value.
                    when (channelType) {
                        TabBean.ChannelType.VIDEO -> {
                            display = BaseBean.DisplayType.VIDEO
                        }

                        TabBean.ChannelType.SMALL_VIDEO -> {
                            display = BaseBean.DisplayType.SMALL_VIDEO
                        }

                        else -> {}
                    }
                    // Maps the reported source to a Chinese display name. A null source, or a
                    // source not listed here, falls back to "广告".
                    val sourceLabel = nativeAdsResponse.adSource?.let {
                        when (it) {
                            AdSource.FENVEZO -> {
                                "Fenvezo"
                            }

                            AdSource.BAIDU -> {
                                "百度"
                            }

                            AdSource.GDT -> {
                                "广点通"
                            }

                            AdSource.SOUGOU -> {
                                "搜狗"
                            }

                            AdSource.TOUTIAO -> {
                                "穿山甲"
                            }

                            AdSource.KUAISHOU -> {
                                "快手"
                            }

                            else -> "广告"
                        }
                    } ?: "广告"

                    // The same source label fills both abstract and label. The timestamp is the
                    // moment this bean is built, not a time reported by the ad.
                    FenvezoAdBean(
                        id = fenvezoId,
                        slotId = slotId,
                        displayType = display,
                        channelType = channelType,
                        newsTab = channelName,
                        title = nativeAdsResponse.title,
                        abstract = sourceLabel,
                        label = sourceLabel,
                        images = nativeAdsResponse.imageUrls,
                        timestamp = System.currentTimeMillis(),
                        nativeAdsResponse = nativeAdsResponse,
                        index = index
                    )
                }
                adsBeans.add(fenvezoAdBean)
            }
            return adsBeans
        }

        /**
         * Asks for count ads at 1280 by 720 px, with the screen width in dp and a height of 0 dp,
         * video autoplay on and sound off. Suspends until FenvezoAdListener resumes it, and each
         * of its callbacks resumes once, so only one outcome may be reported per request.
         */
        suspend fun requestNativeAds(
            activity: Activity,
            slotId: String,
            count: Int
        ): List<NativeAdsResponse> = suspendCoroutine { continuation ->
            var adRequestConfig = AdRequestConfig.Builder()
                .requestCount(count)
                .slotId(slotId)
                .heightPX(720)
                .widthPX(1280)
                .heightDp(0)
                .widthDp(
                    DeviceInfoUtils.getScreenWidthInDp(SdkGlobals.getApplicationContext())
                )
                .isVideoAutoPlay(true)
                .isVideoVoiceOn(false)
                .build()

            // No explicit load call is made here. Results reach the caller only through the
            // listener attached to this object.
            var fenvezoNativeAds = NativeAd(activity, adRequestConfig)
            fenvezoNativeAds?.setListener(
                FenvezoAdListener(continuation)
            )
        }

        class FenvezoAdListener(
            private val continuation:
            Continuation<List<NativeAdsResponse>>
        ) :
            NativeAdsListener {
            /**
             * A null list resumes with an empty list. An empty non-null list is passed through
             * unchanged, and loadFenvezoBeans then returns an empty result for it.
             */
            override fun onAdReady(responses: ArrayList<NativeAdsResponse>?) {
                LogUtil.e("onAdReady:" + responses?.size)
                if (responses == null) {
                    continuation.resume(emptyList())
                    return
                }
                for (nativeAdsResponse in responses) {
                    nativeAdsResponse.render()
                }
                continuation.resume(responses)
            }

            /**
             * The failure text is only logged. The caller sees an empty list, the same as when no
             * ads were returned.
             */
            override fun onAdFailed(s: String) {
                LogUtil.e("onAdFailed:$s")
                continuation.resume(emptyList())
            }

        }
    }
}
