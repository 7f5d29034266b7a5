package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.NewsDataStore
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.ResultCode

/**
 * Returns null unless the store reports SUCCESS with a result. The news and the ads come from the
 * inner pair, and hasMore passes through.
 */
suspend fun loadBaiduChannelList(
    channelKey: String,
    channelType: TabBean.ChannelType,
    newsTab: String,
    city: String,
    page: Int,
    newsCount: Int,
    adCount: Int
): Triple<List<BaseBean>, List<BaseBean>?, Boolean>? {
    val triple = NewsDataStore
        .getList(channelKey, channelType, newsTab, city, page, newsCount, adCount)

    // Unwraps the nested pair of a successful result, otherwise yields null
    return if (triple.first == ResultCode.SUCCESS && triple.second != null) {
        Triple(triple.second!!.first ?: emptyList(), triple.second?.second, triple.third)
    } else null
}
