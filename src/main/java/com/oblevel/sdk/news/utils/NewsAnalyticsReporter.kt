/*
 * Reports news and ad events on two paths. Each method builds a small key-value map and sends it
 * synchronously to SdkGlobals.analyticsProvider when one is set. Most methods then hand the raw
 * arguments to NewsRepository.reporter on a GlobalScope coroutine on the IO dispatcher. Each body
 * is wrapped in runCatching, so an exception while building or sending the local event is dropped
 * instead of reaching the caller. News shows are only queued through addShowNews, and tab changes
 * go only to the analytics provider.
 */
package com.oblevel.sdk.news.utils

import com.oblevel.sdk.news.data.NewsRepository
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NewsAnalyticsReporter {
    val instance: NewsAnalyticsReporter get() = this

    /**
     * 上报广告展示
     */
    fun reportAdShow(adver: OblevelAdActionRequest.Adver, pageId: String?) {
        runCatching {
            // FLOW adverts get a news_ prefix on source, so source abc becomes news_abc.
            // filterValues then drops subSource or index when they are null.
            val eventMap = mapOf(
                "source" to (if (adver.type == OblevelAdActionRequest.Type.FLOW) "news_" else "") + adver.source,
                "subSource" to adver.subSource,
                "index" to adver.index,
            ).filterValues { it != null }
            SdkGlobals.analyticsProvider?.onEventObject("oblevel_ads_show", eventMap)
            // The server report runs off the calling thread, and the method returns before it
            // completes.
            GlobalScope.launch(Dispatchers.IO) {
                NewsRepository.reporter.reportAdShow(adver, pageId)
            }
        }
    }

    /**
     * 上报广告点击
     */
    fun reportAdClick(adver: OblevelAdActionRequest.Adver, pageId: String?) {
        runCatching {
            val eventMap = mapOf(
                "source" to (if (adver.type == OblevelAdActionRequest.Type.FLOW) "news_" else "") + adver.source,
                "subSource" to adver.subSource,
                "index" to adver.index,
            ).filterValues { it != null }
            SdkGlobals.analyticsProvider?.onEventObject("oblevel_ads_click", eventMap)
            GlobalScope.launch(Dispatchers.IO) {
                NewsRepository.reporter.reportAdClick(adver, pageId)
            }
        }
    }

    /**
     * 上报广告请求
     */
    fun reportAdRequest(
        adver: OblevelAdActionRequest.Adver,
        pageId: String?,
        result: ReportResult?
    ) {
        runCatching {
            // With no result, the event carries only the source.
            val map = if (result == null) {
                mapOf(
                    "source" to adver.source,
                )
            } else {
                when (result) {
                    // Keys are built from result.value. With source x, subSource y and count 3,
                    // the map holds result.value, result.value_x and result.value_sub_y, each
                    // mapped to 3. The sub key is added only when subSource is non-null.
                    ReportResult.SUCCESS -> mutableMapOf(
                        result.value to adver.count,
                        "${result.value}_${adver.source}" to adver.count,
                    ).also {
                        if (adver.subSource != null) {
                            it["${result.value}_sub_${adver.subSource}"] = adver.count
                        }
                    }

                    // On failure, the single entry maps result.value to the source name instead of
                    // a count.
                    ReportResult.FAIL -> mapOf(
                        result.value to adver.source,
                    )
                }
            }
            SdkGlobals.analyticsProvider?.onEventObject("oblevel_ads_request", map)
            GlobalScope.launch(Dispatchers.IO) {
                NewsRepository.reporter.reportAdRequest(adver, pageId, result)
            }
        }
    }

    /**
     * 上报新闻点击
     */
    fun reportNewsClick(newsSource: NewsBean.NewsSource, newsId: String, pageId: String?) {
        runCatching {
            val map = mapOf("source" to newsSource.value)
            SdkGlobals.analyticsProvider?.onEventObject("oblevel_news_click", map)
            GlobalScope.launch(Dispatchers.IO) {
                NewsRepository.reporter.reportClick(newsId, newsSource.value, pageId)
            }
        }
    }

    /**
     * 上报新闻请求
     */
    fun reportNewsRequest(
        newsSource: NewsBean.NewsSource,
        newsCount: Int?,
        adCount: Int?,
        pageId: String?,
        result: ReportResult?,
    ) {
        runCatching {
            val map = if (result == null) {
                mapOf(
                    "source" to newsSource.value,
                )
            } else {
                when (result) {
                    // Uses the same key scheme as ad requests, with separate news and ad counts.
                    // Ad keys take an ad_ prefix. filterValues drops null counts, so a null
                    // adCount leaves only the two news keys.
                    ReportResult.SUCCESS -> mapOf(
                        result.value to newsCount,
                        "${result.value}_${newsSource.value}" to newsCount,
                        "ad_${result.value}" to adCount,
                        "ad_${result.value}_${newsSource.value}" to adCount,
                    ).filterValues { it != null }

                    ReportResult.FAIL -> mapOf(
                        result.value to newsSource.value,
                    )

                    else -> mapOf(
                        "source" to newsSource.value,
                    )
                }
            }
            SdkGlobals.analyticsProvider?.onEventObject("oblevel_news_request", map)
            GlobalScope.launch(Dispatchers.IO) {
                NewsRepository.reporter.reportNewsRequest(
                    newsCount,
                    adCount,
                    pageId,
                    result,
                    newsSource.value
                )
            }
        }
    }

    /**
     * 上报新闻展示
     */
    fun reportNewsShow(newsSource: NewsBean.NewsSource, newsId: String) {
        runCatching {
            val eventMap = mapOf("source" to newsSource.value)
            SdkGlobals.analyticsProvider?.onEventObject("oblevel_news_show", eventMap)
            // Unlike the other reports, this calls the repository directly on the caller's thread
            // to record the id, with no coroutine.
            NewsRepository.reporter.addShowNews(newsId)
        }
    }

    /**
     * 上报切换tab
     */
    fun reportTabChange(tabType: String, newsTab: String) {
        runCatching {
            // Tab type and news tab are joined with a hyphen, so home and tech give home-tech. No
            // server report is made.
            val eventMap = mapOf("tab" to "$tabType-$newsTab")
            SdkGlobals.analyticsProvider?.onEventObject("oblevel_tab_change", eventMap, true)
        }
    }
}
