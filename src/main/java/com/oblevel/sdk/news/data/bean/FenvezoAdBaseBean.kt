/*
 * Wraps a Fenvezo native ad response as a feed item. onShow moves the SDK's express view into the
 * given container and sets a listener that reports clicks, and only the first show, to
 * NewsAnalyticsReporter. It then registers the container as clickable and turns on the SDK's
 * default dislike dialog. The bean forwards lifecycle calls to the response. The dismiss callback
 * stored by onShow runs when the ad closes, and the response is destroyed right after.
 */
package com.oblevel.sdk.news.data.bean

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenvezo.polyunion.view.NativeAdsResponse
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.utils.NewsAnalyticsReporter
import com.oblevel.sdk.utils.LogUtil

open class FenvezoAdBaseBean(
    override val id: String,
    override val slotId: String,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    override val adSource: AdBean.AdSource = AdBean.AdSource.FENVEZO,
    open val nativeAdsResponse: NativeAdsResponse,
    open val index: Int
) : AdBean(
    id,
    slotId,
    displayType,
    channelType,
    newsTab,
    adSource = adSource
) {
    /**
     * Each onShow call overwrites this, so only the latest callback is invoked on close.
     */
    var mDismissCallback: ((String?) -> Unit)? = null


    override fun onDestroy() {
        nativeAdsResponse.onDestroy()
    }

    override fun onResume() {
        nativeAdsResponse.onResume()
    }

    fun onShow(container: ViewGroup, dismissCallback: ((String?) -> Unit)? = null) {
        this.mDismissCallback = dismissCallback
        val expressAdView = nativeAdsResponse.expressAdView
        if (expressAdView != null) {
            // A view can have only one parent, so the view is first detached from any earlier
            // container before it is added here.
            if (expressAdView.parent != null) {
                val parent: ViewGroup = expressAdView.parent as ViewGroup
                parent.removeView(expressAdView)
            }
            // Clears whatever the container held, so it ends up holding only this ad view.
            container.removeAllViews()
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only KUAISHOU-sourced ads get the horizontal margin dimension, applied on all four
            // sides. Every other source gets 0 and fills the container.
            val margin =
                if (nativeAdsResponse.adSource == com.fenvezo.polyunion.bean.AdSource.KUAISHOU)
                    container.resources.getDimensionPixelSize(R.dimen.oblevel_news_margin_horizontal) else 0

            layoutParams.setMargins(margin, margin, margin, margin)
            container.addView(expressAdView, layoutParams)
        }

            // The listener is set even when expressAdView is null, so callbacks still reach this
            // bean.
            nativeAdsResponse.setNativeActionListener(object : NativeAdsResponse.NativeActionListener {

                override fun onAdClose(message: String?) {
                    LogUtil.e("onAdClose:$message")
                    // The callback runs before the response is destroyed.
                    this@FenvezoAdBaseBean.mDismissCallback?.invoke(message)
                    nativeAdsResponse.onDestroy()
                }

                override fun onAdClick() {
                    LogUtil.e("onAdClick")
                    // Every click is reported, with no de-duplication. The report carries this
                    // bean's index, slot id and id, plus adSource.value ("fenvezo" by default) and
                    // the SDK's own source name.
                    NewsAnalyticsReporter.instance.reportAdClick(
                        OblevelAdActionRequest.Adver(
                            0,
                            index,
                            slotId,
                            adSource.value,
                            nativeAdsResponse.adSource.name,
                            id,
                            OblevelAdActionRequest.Type.NATIVE_AD
                        ),
                        newsTab
                    )
                }

                override fun onExpressRenderSuccess(view: View?, width: Float, height: Float) {
                    LogUtil.e("onExpressRenderSuccess")
                }

                override fun onExpressRenderFail(message: String?) {
                    LogUtil.e("onExpressRenderFail:$message")

                }

                override fun onError(message: String?) {
                    LogUtil.e("onError:$message")
                }

                override fun onAdShow() {
                    LogUtil.e("onAdShow")
                    // Shows are reported at most once. After the first onAdShow sets showed, later
                    // calls return before reporting.
                    if (showed) {
                        return
                    }
                    showed = true
                    NewsAnalyticsReporter.instance.reportAdShow(
                        OblevelAdActionRequest.Adver(
                            0,
                            index,
                            slotId,
                            adSource.value,
                            nativeAdsResponse.adSource.name,
                            id,
                            OblevelAdActionRequest.Type.NATIVE_AD
                        ),
                        newsTab
                    )
                }

                override fun onExpressRenderTimeout() {
                    LogUtil.e("onExpressRenderTimeout")
                }
            })
        // The whole container is registered as clickable, not just the express view.
        nativeAdsResponse.registerNativeClickableView(container)
        nativeAdsResponse.setTTDefaultDislikeDialog()
    }
}
