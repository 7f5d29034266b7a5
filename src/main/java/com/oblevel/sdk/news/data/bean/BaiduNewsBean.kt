package com.oblevel.sdk.news.data.bean

import com.oblevel.sdk.news.data.model.baidu.BaiduBaseBean

/**
 * A Baidu news item or ad in a list, built by BaiduResponse; original is the Baidu ad or item data
 * it came from.
 */
data class BaiduNewsBean(
    override val id: String,
    override val title: String,
    val content: String?,
    override val source: String,
    override val newsSource: NewsBean.NewsSource,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    val supportTags: List<String>,
    override val duration: Int = 0,
    override val playCount: Int = 0,
    override val detailUrl: String,
    val coverUrls: List<String>,
    val updateTime: Long,
    val newsId: String,
    override val isVideo: Boolean = false,
    override val isAd: Boolean,
    val appsid: String,
    val original: BaiduBaseBean,
) : NewsBean(
    id,
    title,
    content,
    source,
    newsSource,
    displayType,
    channelType,
    newsTab,
    supportTags,
    duration,
    playCount,
    detailUrl,
    coverUrls,
    updateTime,
    newsId,
    appsid,
    isVideo,
    isAd,
)
