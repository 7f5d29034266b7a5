/*
 * Sends news and ad analytics reports and fetches news config and tokens through one Retrofit API
 * that is built lazily and shared. Every member lives in the companion object, so all callers
 * share its state. Each call goes through requestSafely and turns its ApiResult into either a
 * returned value or a logged error. Shown-news ids are buffered in a synchronized list and sent as
 * SHOW reports in batches of up to five by a background coroutine, with an atomic flag keeping it
 * to one such coroutine at a time.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.api.OblevelApi
import com.oblevel.sdk.news.data.model.oblevel.Action
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsListConfigRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsTokenResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse
import com.oblevel.sdk.news.ui.share.requestSafely
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.utils.LogUtil

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.Synchronized

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit

class NewsRepository {

    companion object NewsReporter {

        /**
         * Built once on first access to api, even when several threads race; it uses the SDK-wide
         * OkHttp client and Gson converter.
         */
        private val apiLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder()
                .baseUrl("https://ifapi.newsfeed.example:7820/api/")
                .callFactory(SdkGlobals.okHttpClient)
                .addConverterFactory(SdkGlobals.gsonConverterFactory)
                .build()
                .create(OblevelApi::class.java)
        }

        /**
         * Shown-news ids waiting to be reported. Compound reads and removals take this list's own
         * lock, not just the per-call synchronization of the wrapper.
         */
        private val showNewsList = Collections.synchronizedList(mutableListOf<String>())
        /**
         * True while a flush coroutine has been launched and not yet finished, so addShowNews
         * starts at most one at a time.
         */
        private val showFlushScheduled = AtomicBoolean(false)

        val reporter: NewsReporter get() = this

        internal val api: OblevelApi
            get() = apiLazy.value

        /**
         * Returns the config body only when the HTTP call succeeds and the body's code is 0; any
         * other outcome is logged and yields null.
         */
        suspend fun fetchNewsConfig(): OblevelNewsConfigResponse? {
            val result = requestSafely({
                LogUtil.i("getNewsConfig")
                DeviceInfoUtils.getOaid()
                val request = OblevelNewsListConfigRequest.generateRequest()
                val response = api.fetchNewsListConfig(request)
                if (response.isSuccessful) {
                    val body = response.body()
                    LogUtil.i("getNewsConfig:body$body")
                    // A missing body or a nonzero code counts as failure; the server's msg is used
                    // when present, with code -1.
                    if (body == null || body.code != 0) {
                        return@requestSafely ApiResult.Failure(
                            body?.msg ?: "失败",
                            -1
                        )
                    }
                    ApiResult.Success(body)
                } else {
                    ApiResult.Failure("失败，请检查网络", -1)
                }
            }, "失败，异常")

            return when (result) {
                is ApiResult.Success -> result.data
                else -> {
                    LogUtil.e("getNewsConfig.error:$result")
                    null
                }
            }
        }

        /**
         * The fully qualified name points at the package-level fetchNewsToken; an unqualified call
         * would resolve to this member and recurse.
         */
        suspend fun fetchNewsToken(source: String): OblevelNewsTokenResponse? {
            val result = requestSafely({
                com.oblevel.sdk.news.data.fetchNewsToken(source)
            }, "失败，异常")

            return when (result) {
                is ApiResult.Success -> result.data
                else -> {
                    LogUtil.e("getNewsToken.error:$result")
                    null
                }
            }
        }

        /**
         * Sent as an APPLY action, with newsCount passed on as count.
         */
        suspend fun reportNewsRequest(
            newsCount: Int?,
            adCount: Int?,
            newsTab: String?,
            reportResult: ReportResult?,
            source: String?
        ) {
            reportNewsAction(
                Action.APPLY,
                count = newsCount,
                adCount = adCount,
                reportResult = reportResult,
                source = source,
                newsTab = newsTab
            )
        }

        /**
         * Returns the ApiResult so flushShowReports can drop queued ids only after a successful
         * send. action is dereferenced with !! inside the lambda given to requestSafely.
         */
        internal suspend fun reportNewsAction(
            action: Action?,
            adCount: Int? = null,
            count: Int? = null,
            news: String? = null,
            newsList: List<String>? = null,
            newsTab: String? = null,
            reportResult: ReportResult? = null,
            source: String? = null,
            timeCost: Long? = null
        ) : ApiResult<OblevelResponse> {
            val result = requestSafely({
                submitNewsAction(
                    action!!,
                    adCount,
                    count,
                    news,
                    newsList,
                    newsTab,
                    reportResult,
                    source,
                    timeCost
                )
            }, "失败，异常")
            if (result !is ApiResult.Success) {
                LogUtil.e("reportNewsAction.error:$result")
            }
            return result
        }

        suspend fun reportStay(
            news: String?,
            duration: Long,
            source: String?,
            newsTab: String?
        ) {
            LogUtil.i("doStayReport")
            // Integer division: a duration of 2500 is sent as timeCost 2, and anything under 1000
            // is sent as 0.
            reportNewsAction(
                action = Action.READ,
                news = news,
                newsTab = newsTab,
                source = source,
                timeCost = duration / 1000
            )
        }

        /**
         * Sent as a CLICK action for one news item.
         */
        suspend fun reportClick(news: String?, source: String?, newsTab: String?) {
            LogUtil.i("doClickReport")
            reportNewsAction(
                action = Action.CLICK,
                news = news,
                newsTab = newsTab,
                source = source
            )
        }

        /**
         * Sent as an APPLY action for an ad, with the request outcome.
         */
        suspend fun reportAdRequest(
            adver: OblevelAdActionRequest.Adver?,
            newsTab: String?,
            reportResult: ReportResult?
        ) {
            LogUtil.i("doAdRequestReport")
            reportAdverAction(Action.APPLY, adver, newsTab, reportResult)
        }

        /**
         * Sent as a CLICK action; no reportResult is attached.
         */
        suspend fun reportAdClick(adver: OblevelAdActionRequest.Adver?, newsTab: String?) {
            LogUtil.i("doAdClickReport")
            reportAdverAction(Action.CLICK, adver, newsTab, null)
        }

        /**
         * Sent as a SHOW action; no reportResult is attached.
         */
        suspend fun reportAdShow(
            adver: OblevelAdActionRequest.Adver?,
            newsTab: String?
        ) {
            LogUtil.i("doAdShowReport")
            reportAdverAction(Action.SHOW, adver, newsTab, null)
        }

        /**
         * Sends the oldest pending ids, at most five. For example, with 7 queued the first 5 are
         * sent and 2 remain. Ids are removed only on success, so a failed batch stays queued for
         * the next flush. Any Throwable is swallowed.
         */
        suspend fun flushShowReports() {
            LogUtil.i("doShowReport2")
            try {
                val maxSize = 5
                // The subList view is copied with toList under the list's lock, so adds and removes
                // on the shared list cannot change the ids being sent or removed.
                val ids = synchronized(showNewsList) {
                    val size = showNewsList.size
                    if (size > maxSize) {
                        showNewsList.subList(0, maxSize)
                    } else {
                        showNewsList.subList(0, size)
                    }.toList()
                }
                val result = reportNewsAction(Action.SHOW, newsList = ids)
                if (result is ApiResult.Success) {
                    synchronized(showNewsList) {
                        // removeAll drops every copy of each sent id, including duplicates queued
                        // while the request was in flight.
                        showNewsList.removeAll(ids)
                    }
                }
            } catch (e: Throwable) {
                // ignore
            }
        }

        // Queues a shown news item; once five are pending, one batch report is launched.
        @Synchronized
        fun addShowNews(news: String) {
            LogUtil.i("doShowReport")
            synchronized(showNewsList) {
                showNewsList.add(news)
            }
            // getAndSet lets only the caller that flips the flag from false launch a flush. Adds
            // made while a flush runs launch nothing, so leftover items wait for the next add
            // after the flag resets.
            if (showNewsList.size >= 5 && !showFlushScheduled.getAndSet(true)) {
                GlobalScope.launch(Dispatchers.IO) {
                    flushShowReports()
                    // Reset only after the flush returns, since flushShowReports catches its own
                    // exceptions.
                    showFlushScheduled.set(false)
                }
            }
        }


        /**
         * Like reportNewsAction, but for ads: action and adver must be non-null, and a failure is
         * logged rather than returned.
         */
        suspend fun reportAdverAction(
            action: Action?,
            adver: OblevelAdActionRequest.Adver?,
            newsTab: String?,
            reportResult: ReportResult?
        ) {
            val result = requestSafely({
                submitAdAction(
                    action!!,
                    adver!!,
                    newsTab,
                    reportResult
                )
            }, "失败，异常")
            if (result !is ApiResult.Success) {
                LogUtil.e("reportAdverAction.error:$result")
            }
        }
    }
}
