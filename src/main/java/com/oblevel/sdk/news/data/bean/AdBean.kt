/*
 * Base type for ad items in the news feed. It adds a slot id and an ad source to BaseBean and
 * gives empty lifecycle hooks for subclasses to override.
 */
package com.oblevel.sdk.news.data.bean

open class AdBean(
    override val id: String,
    open val slotId: String,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    override val dislikeReasonList: List<String> = emptyList(),
    open val adSource: AdSource
) : BaseBean(id, displayType, channelType, newsTab, dislikeReasonList) {

    /**
     * Does nothing by default. Subclasses that hold ad SDK objects release them here.
     */
    open fun onDestroy() {
    }

    open fun onResume() {

    }

    fun onDislike(reason: String) {

    }

    /**
     * value is the string sent in ad reports, e.g. FENVEZO reports as "fenvezo".
     */
    enum class AdSource(val value: String) {
        /**
         * The value string, not the enum name, is what gets reported.
         */
        BYTEDANCE("toutiao"),
        FENVEZO("fenvezo"),
        SELF("self"),
        DETAIL("detail")
    }
}
