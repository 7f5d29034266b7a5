package com.oblevel.sdk.news.ui

import android.app.Activity
import com.oblevel.sdk.news.data.BytedanceNewsAds
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * Forwards straight to BytedanceNewsAds.loadBytedanceBeans and returns whatever that call returns.
 */
suspend fun loadActivityTab(
    activity: Activity,
    channelKey: String,
    orderType: Int,
    channelType: TabBean.ChannelType,
    category: String
) = BytedanceNewsAds.loadBytedanceBeans(activity, channelKey, orderType, channelType, category)
