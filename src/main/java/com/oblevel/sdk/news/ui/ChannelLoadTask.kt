package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.NewsDataStore
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.ResultCode

/**
 * Returns null unless the store reports SUCCESS with a result. The Boolean and the list come from
 * the inner pair, and the String passes through.
 */
suspend fun loadChannelTask(
    channelKey: String,
    channelType: TabBean.ChannelType,
    category: String,
    source: String,
    page: Int,
    orderType: Int,
    position: Int
): Triple<Boolean, List<NewsUiData<*>>?, String?>? {
    val triple = NewsDataStore
        .getList(channelKey, channelType, category, source, page, orderType, position)

    // Unwraps the nested pair of a successful result, otherwise yields null
    return if (triple.first == ResultCode.SUCCESS && triple.second != null) {
        Triple(triple.second!!.first, triple.second?.second, triple.third)
    } else null
}
