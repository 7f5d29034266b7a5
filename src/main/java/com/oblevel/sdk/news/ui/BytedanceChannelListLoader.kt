package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.ResultCode

suspend fun loadBytedanceChannelList(
    channelKey: String,
    channelType: TabBean.ChannelType,
    newsTab: String,
    city: String
): Triple<List<BaseBean>, List<BaseBean>?, Boolean>? {
    val triple = NewsDataSource.getList(channelKey, channelType, newsTab, city)
    val list = triple.second
    // Only a successful, non-empty list is passed on
    return if (triple.first == ResultCode.SUCCESS && list != null && list.isNotEmpty()) {
        // No ads come with a Toutiao list; hasMore passes through.
        Triple(list, null, triple.third)
    } else null
}
