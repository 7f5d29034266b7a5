/*
 * Models a Bytedance feed response and converts its items into BytedanceNewsBean objects that all
 * share one category, channel type, news tab and partner.
 */
package com.oblevel.sdk.news.data.model.bytedance

import com.oblevel.sdk.news.data.bean.BytedanceNewsBean
import com.oblevel.sdk.news.data.bean.TabBean

data class BytedanceResponse(
    val ret: Int,
    val msg: String,
    val req_id: String,
    val has_more: Boolean,
    val data: List<BytedanceItem>
) {
    companion object {
        /**
         * Output keeps input order and length; an empty list yields an empty list.
         */
        fun toNewsBean(
            items: List<BytedanceItem>,
            category: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            partner: String
        ): List<BytedanceNewsBean> {
            return items.map {
                it.toNewsBean(
                    category = category,
                    channelType = channelType,
                    newsTab = newsTab,
                    partner = partner
                )
            }
        }
    }
}
