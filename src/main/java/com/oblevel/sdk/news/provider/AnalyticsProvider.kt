package com.oblevel.sdk.news.provider

/**
 * Set by the host with OblevelNewsSdk.setAnalyticsProvider; told of every ad, news and tab event
 * (ids such as "oblevel_news_show") with its values.
 */
interface AnalyticsProvider {
    fun onEventObject(eventId: String, map: Map<String, Any?>, flag: Boolean = false)
}
