package com.oblevel.sdk.news.data.bean

import com.fenvezo.polyunion.view.NativeAdsResponse

/**
 * adSource is not passed, so it is always FENVEZO from the base default; isAd defaults to true.
 */
data class FenvezoAdBean(
    override val id: String,
    override val slotId: String,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    val title: String,
    val `abstract`: String?,
    val label: String,
    val images: List<String>,
    val isAd: Boolean = true,
    val timestamp: Long,
    override val nativeAdsResponse: NativeAdsResponse,
    override val index: Int
) : FenvezoAdBaseBean(
    id,
    slotId,
    displayType,
    channelType,
    newsTab,
    nativeAdsResponse = nativeAdsResponse,
    index = index
)
