package com.oblevel.sdk.news.data.model.baidu

import com.oblevel.sdk.news.data.bean.BaiduNewsBean
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * A Baidu ad, item or item data that BaiduResponse.toNewsBean turns into a list bean; null drops it.
 */
abstract class BaiduBaseBean {
    abstract fun toNewsBean(channelType: TabBean.ChannelType, newsTab: String, appsid: String): BaiduNewsBean?
}
