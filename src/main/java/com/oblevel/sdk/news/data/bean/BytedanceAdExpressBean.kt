/*
 * Wraps a ByteDance express native ad as a feed item and binds it into a list cell. onShow
 * attaches the ad view to a container. It registers callbacks that report clicks and the first
 * impression. If the activity is still alive, it also registers a dislike callback that passes the
 * chosen reason to the stored dismiss callback and destroys the ad. onDestroy releases the ad
 * object.
 */
package com.oblevel.sdk.news.data.bean

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oblevel.sdk.news.data.bean.AdBean.AdSource
import com.oblevel.sdk.news.data.bean.BaseBean.DisplayType
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest.Adver
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest.Type
import com.oblevel.sdk.news.utils.NewsAnalyticsReporter
import com.oblevel.sdk.utils.LogUtil
import java.lang.ref.WeakReference

data class BytedanceAdExpressBean(
    override val id: String,
    override val slotId: String,
    override val displayType: DisplayType,
    override val channelType: ChannelType,
    override val newsTab: String,
    override val adSource: AdSource = AdSource.BYTEDANCE,
    val activityRef: WeakReference<Activity>,
    val ttNativeExpressAd: TTNativeExpressAd,
    val index: Int
) : AdBean(id, slotId, displayType, channelType, newsTab, adSource = adSource) {

    /**
     * This is replaced on each onShow call, before any early return, so a dislike callback
     * registered earlier invokes the latest one.
     */
    var mDismissCallback: ((String) -> Unit)? = null

    override fun onDestroy() {
        ttNativeExpressAd.destroy()
    }

    /**
     * Serialized per bean, so two binds cannot interleave between the parent check and addView.
     */
    @Synchronized
    fun onShow(container: ViewGroup, dismissCallback: (String) -> Unit) {
        LogUtil.e("onShow${container.hashCode()}")
        mDismissCallback = dismissCallback
        val expressAdView = ttNativeExpressAd.expressAdView
        // Skips binding when there is no view yet or the view is already attached, for example in
        // another cell, because Android refuses to add a view that already has a parent.
        if (expressAdView == null || expressAdView.parent != null) {
            return
        }
        // Clears whatever the container held before, such as a previously bound ad.
        container.removeAllViews()
        container.addView(ttNativeExpressAd.expressAdView)

        // 设置广告互动监听回调
        ttNativeExpressAd.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                LogUtil.e("onAdClicked:$type")
                NewsAnalyticsReporter.reportAdClick(
                    Adver(index = index, slot = slotId, source = adSource.value, tag = id, type = Type.NATIVE_AD),
                    newsTab
                )
            }

            override fun onAdShow(view: View, type: Int) {
                // showed is stored on the bean, so repeated onAdShow calls across rebinds report
                // one impression.
                if (showed) return
                showed = true
                NewsAnalyticsReporter.reportAdShow(
                    Adver(index = index, slot = slotId, source = adSource.value, tag = id, type = Type.NATIVE_AD),
                    newsTab
                )
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                LogUtil.e("onRenderFail")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                LogUtil.e("onRenderSuccess:${id}")
            }
        })

        // The weak reference does not keep a finished activity alive, and without an activity no
        // dislike callback is set.
        val activity = activityRef.get()
        if (activity != null) {
            //设置dislike回调
            ttNativeExpressAd.setDislikeCallback(activity,
                object : TTAdDislike.DislikeInteractionCallback {
                    override fun onCancel() {

                    }

                    override fun onRefuse() {

                    }

                    override fun onSelected(position: Int, value: String) {
                        mDismissCallback?.invoke(value)
                        ttNativeExpressAd.destroy()
                    }
                })
        }
    }

}
