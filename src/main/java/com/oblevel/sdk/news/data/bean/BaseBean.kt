/*
 * Base shape for news feed items: id, layout, channel, tab, dislike reasons and a mutable shown
 * flag.
 */
package com.oblevel.sdk.news.data.bean

import com.oblevel.sdk.news.data.bean.TabBean.ChannelType

open class BaseBean(
    open val id: String,
    open val displayType: DisplayType,
    open val channelType: ChannelType,
    open val newsTab: String,
    open val dislikeReasonList: List<String>,
    open var showed: Boolean = false
) {

    enum class DisplayType(val value: Int) {

        CHOOSE_CITY(100), NO(0),

        BIG(1), SMALL(2), THREE(3), VIDEO(4), SMALL_VIDEO(5),

        EXPRESS_NATIVE_AD(7);
    }

}
