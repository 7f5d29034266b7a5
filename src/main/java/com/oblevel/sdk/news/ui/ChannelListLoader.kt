package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.ResultCode
import org.json.JSONObject

suspend fun loadChannelList(
    channelKey: String,
    channelType: TabBean.ChannelType,
    category: String,
    source: String
): Triple<List<NewsUiData<*>>, String?, JSONObject?>? {
    val triple = NewsDataSource.getList(channelKey, channelType, category, source)
    val list = triple.second
    // Only a successful, non-empty list is passed on
    return if (triple.first == ResultCode.SUCCESS && list != null && list.isNotEmpty()) {
        // The middle String is always null here. The JSONObject from the data source passes
        // through.
        Triple(list, null, triple.third)
    } else null
}
