/*
 * Models a remote news configuration response: per-source credentials, and per-tab-type lists of
 * tabs and ad slots. Each `Tab` turns itself into a `TabBean` by mapping its source string, type
 * and style to enums. Any tab it can't map is dropped. The companion function applies this to a
 * whole list.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.bean.toNewsSource
import com.oblevel.sdk.news.data.model.baidu.BAIDU_CUSTOM_CHANNEL_LOCAL
import com.oblevel.sdk.news.data.model.bytedance.BYTEDANCE_CHANNEL_LOCAL

/**
 * `code` falls back to -1 only when the constructor is called without it.
 */
data class OblevelNewsConfigResponse(
    val code: Int = -1,
    val msg: String,
    val sourceKey: List<SourceKey>,
    val tabList: List<RemoteChannelConfig>,
) {
    data class SourceKey(
        val source: String,
        val type: String,
        val redirect: Boolean?,
        val config: Config,
    ) {
        data class Config(val appid: String?, val secret: String?)
    }

    data class RemoteChannelConfig(
        val tabType: String,
        val list: List<Tab>?,
        val adver: List<AdverConfig>?,
        val version: Int,
    )

    data class Tab(
        val catId: String,
        val source: String,
        val fixed: Boolean,
        val name: String,
        val type: String,
        val perCount: Int,
        val style: String,
    ) {
        /**
         * Returns null when `toNewsSource` rejects the source or the type/style pair is unknown.
         * For example, "video" with "little-gongge" gives SMALL_VIDEO_GRID, while "news" ignores
         * `style` entirely.
         */
        fun toTabBean(): TabBean? {
            val newsSource = source.toNewsSource() ?: return null
            val channelType = when (type) {
                "news" -> TabBean.ChannelType.NEWS
                "video" -> when (style) {
                    "normal" -> TabBean.ChannelType.VIDEO
                    "little-vertical" -> TabBean.ChannelType.SMALL_VIDEO
                    "little-immerse" -> TabBean.ChannelType.SMALL_VIDEO_IMMERSIVE
                    "little-gongge" -> TabBean.ChannelType.SMALL_VIDEO_GRID
                    else -> null
                }

                else -> null
            } ?: return null
            // Each source marks one of its categories specially
            val isLocalChannel = when (newsSource) {
                // A tab is local only when its catId equals that source's local constant. Other
                // sources are never local.
                NewsBean.NewsSource.BYTEDANCE -> catId == BYTEDANCE_CHANNEL_LOCAL
                NewsBean.NewsSource.BAIDU -> catId == BAIDU_CUSTOM_CHANNEL_LOCAL
                else -> false
            }
            // Arguments are positional, so their order must match the TabBean constructor.
            return TabBean(
                name,
                catId,
                fixed,
                channelType,
                perCount,
                newsSource,
                isLocalChannel
            )
        }
    }

    /**
     * The default "news" applies only when the argument is omitted. An explicit null stays null.
     */
    data class AdverConfig(
        val list: List<AdConfig>,
        val source: String,
        val newsType: String? = "news",
    )

    data class AdConfig(
        val location: List<Int>?,
        val source: String,
        val extend: Extend?,
    )

    data class Extend(
        val slot: String,
    )

    companion object {
        /**
         * A null input yields null rather than an empty list. Tabs that fail conversion are
         * skipped, so the result keeps input order but may be shorter.
         */
        fun toTabBeanList(list: List<Tab>?): List<TabBean>? {
            return list?.let { tabs ->
                ArrayList<TabBean>().apply {
                    tabs.forEach { tab -> tab.toTabBean()?.let { add(it) } }
                }
            }
        }
    }

}
