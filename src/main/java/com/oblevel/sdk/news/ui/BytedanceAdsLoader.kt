/*
 * Passes the ad request unchanged to BytedanceNewsAds.loadBytedanceBeans, so callers suspend until
 * it finishes and get its result type.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity
import com.oblevel.sdk.news.data.BytedanceNewsAds
import com.oblevel.sdk.news.data.bean.TabBean

suspend fun loadBytedanceAds(
    activity: Activity,
    slotId: String,
    adCount: Int,
    channelType: TabBean.ChannelType,
    channelName: String
) = BytedanceNewsAds.loadBytedanceBeans(activity, slotId, adCount, channelType, channelName)
