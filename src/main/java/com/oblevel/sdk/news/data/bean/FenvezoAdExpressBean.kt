package com.oblevel.sdk.news.data.bean

import com.fenvezo.polyunion.view.NativeAdsResponse
import com.oblevel.sdk.news.data.bean.BaseBean.DisplayType
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType

/**
 * Redeclares every parent property so the data class builds equals and copy from them. All values
 * go unchanged to FenvezoAdBaseBean.
 */
data class FenvezoAdExpressBean(
    override val id: String,
    override val slotId: String,
    override val displayType: DisplayType,
    override val channelType: ChannelType,
    override val newsTab: String,
    override val nativeAdsResponse: NativeAdsResponse,
    override val index: Int,
) : FenvezoAdBaseBean(id, slotId, displayType, channelType, newsTab, nativeAdsResponse = nativeAdsResponse, index = index)
