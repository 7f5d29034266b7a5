/*
 * Loads template ads from the Bytedance ad SDK for a news channel and wraps each one in a feed
 * bean. loadBytedanceBeans suspends on requestExpressAds, which builds an AdSlot and bridges the
 * SDK callback into the coroutine through BytedanceAdListener. The listener renders every ad and
 * then resumes with the list, or resumes with an empty list on an error. Each ad becomes a
 * BytedanceAdExpressBean that keeps its position and a weak reference to the activity. A thrown
 * error and an empty response both give the caller an empty list.
 */
package com.oblevel.sdk.news.data

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceAdExpressBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getApplicationContext
import com.oblevel.sdk.utils.LogUtil
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class BytedanceNewsAds {

    companion object BytedanceAdLoader {
        /**
         * Returns one bean per ad, in the order the SDK delivered them. Any Throwable from the
         * request, including cancellation of the waiting coroutine, ends in an empty list instead
         * of propagating.
         */
        suspend fun loadBytedanceBeans(
            ctx: Activity,
            slotId: String,
            adNums: Int,
            channelType: TabBean.ChannelType,
            channelName: String
        ): List<BaseBean> {
            LogUtil.i("getAds:" + slotId)
            val adsResponseList = try {
                requestExpressAds(ctx, slotId, adNums)
            } catch (e: Throwable) {
                return emptyList()
            }
            if (adsResponseList.isEmpty()) {
                return emptyList()
            }
            val adsBeans = mutableListOf<BaseBean>()
            // The id joins the ad object's hash code and the current time in milliseconds. For
            // example, hash 42 at time 1000 gives "bytedaceAd421000".
            adsResponseList?.forEachIndexed { index, ttNativeExpressAd ->
                val bytedanceId =
                    "bytedaceAd${ttNativeExpressAd.hashCode()}${System.currentTimeMillis()}"
                // The activity is held weakly, so the bean does not keep it alive after it is
                // destroyed.
                val bytedanceAdExpressBean = BytedanceAdExpressBean(
                    id = bytedanceId,
                    slotId = slotId,
                    BaseBean.DisplayType.EXPRESS_NATIVE_AD,
                    channelType = channelType,
                    newsTab = channelName,
                    activityRef = WeakReference(ctx),
                    ttNativeExpressAd = ttNativeExpressAd,
                    index = index
                )
                adsBeans.add(bytedanceAdExpressBean)
            }
            return adsBeans
        }

        /**
         * Suspends until BytedanceAdListener resumes it. Each listener callback resumes the
         * continuation once, so the SDK must report only one outcome per request, because a second
         * resume throws.
         */
        suspend fun requestExpressAds(
            activity: Activity,
            slotId: String,
            count: Int
        ): List<TTNativeExpressAd> = suspendCoroutine { continuation ->
            val adSlot: AdSlot = AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(count)

                //模板广告需要设置期望个性化模板广告的大小,单位dp,代表广告渲染时的期望大小
                .setExpressViewAcceptedSize(
                    DeviceInfoUtils.getScreenWidthInDp(SdkGlobals.getApplicationContext()).toFloat(),
                    0f
                )
                .setImageAcceptedSize(640, 320)
                .build()
            // A new native loader is created from the given activity on every request. The
            // listener is the only thing that ends the suspension.
            TTAdSdk.getAdManager().createAdNative(activity)
                .loadNativeExpressAd(adSlot, BytedanceAdListener(continuation))
        }

        /**
         * Adapts the SDK callback to the suspended caller. An error and a load with no ads both
         * resume with an empty list.
         */
        class BytedanceAdListener(
            private val continuation:
            Continuation<List<TTNativeExpressAd>>
        ) : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                LogUtil.e("onError:$code,$message")
                continuation.resume(emptyList())
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>) {
                LogUtil.e("onNativeExpressAdLoad:" + ads.size)
                if (ads.isNullOrEmpty()) {
                    continuation.resume(emptyList())
                    return
                }
                for (nativeAdsResponse in ads) {
                    // render() is called on every ad before the caller resumes, so the beans are
                    // built from ads that have already been asked to render.
                    nativeAdsResponse.render()
                }
                continuation.resume(ads)
            }
        }

    }

}
