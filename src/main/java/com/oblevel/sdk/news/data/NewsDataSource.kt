/*
 * Gives callers one place to fetch news lists and send user-action reports without creating an
 * instance. The companion object holds two lazily built API clients from the factory objects, and
 * the public api property resolves to the long-timeout one. getList resolves the OAID, then hands
 * its arguments to BytedanceRequest. Each report call builds its parameters from the category, the
 * news id and the current time in seconds, delegates the request, and turns any thrown error into
 * a null result.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.api.BytedanceApi
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.bytedance.ACTION
import com.oblevel.sdk.news.data.model.bytedance.BaseResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceDislikeRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceShowReportRequest
import com.oblevel.sdk.news.data.model.bytedance.doReport
import com.oblevel.sdk.news.data.model.bytedance.doShowReport
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.ResultCode
import com.oblevel.sdk.utils.LogUtil

class NewsDataSource {

    companion object NewsRemoteApi {

        /**
         * Built on first access by NewsApiFactory; SYNCHRONIZED mode runs the factory at most once
         * even under concurrent access, and later reads reuse the same proxy.
         */
        internal val defaultApi: BytedanceApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED, NewsApiFactory)

        /**
         * Same lazy rule, but built by the long-timeout factory.
         */
        private val altApi: BytedanceApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED, AltNewsApiFactory)

        /**
         * Reading this triggers the long-timeout client's lazy build, not the short-timeout one.
         */
        val api: BytedanceApi
            get() = altApi

        /**
         * Unlike the report calls, this has no try/catch, so exceptions from the OAID lookup or
         * the list request reach the caller; the Triple holds the result code, a possibly null
         * list and a flag passed through unchanged.
         */
        suspend fun getList(
            category: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String
        ): Triple<ResultCode, List<NewsBean>?, Boolean> {
            LogUtil.i("getList")
            // Make sure the OAID is resolved before the list request is built
            DeviceInfoUtils.getOaid()
            return BytedanceRequest.getList(
                category,
                channelType,
                newsTab,
                city
            )
        }

        /**
         * All arguments go into a dislike Action in the same order; adId and adExtra may be null
         * and are passed on as such.
         */
        suspend fun dislikeReport(
            category: String,
            type:Int,
            groupId:Long,
            itemId:Long,
            filterWords:List<String>,
            timestamp:Long,
            adId:Long?,
            adExtra:Map<String, Boolean>?
        ): BaseResponse? {
            LogUtil.i("doDislikeReport")
            try {
                return BytedanceDislikeRequest.doDislikeReport(
                    BytedanceDislikeRequest.Action(
                        category, type, groupId,itemId,filterWords,timestamp,adId,adExtra
                    )
                )
            } catch (e: Throwable) {
                // report failures are ignored
            }
            // Reached only after a thrown error, so callers cannot tell a swallowed failure from a
            // null returned by the request itself.
            return null
        }

        /**
         * The click, stay, read and share reports all send category, the news id as group_id and
         * event_time, plus at most one action-specific field, through doReport.
         */
        suspend fun clickReport(category: String, newsId: Long): BaseResponse? {
            LogUtil.i("doClickReport")
            try {
                // Integer division truncates milliseconds, so 1700000000999 / 1000 gives
                // 1700000000; every value is sent as a string.
                return doReport(
                    ACTION.CLICK, mapOf(
                        "category" to category,
                        "group_id" to newsId.toString(),
                        "event_time" to (System.currentTimeMillis() / 1000).toString()
                    )
                )
            } catch (e: Throwable) {
                // report failures are ignored
            }
            return null
        }

        /**
         * stay_time is sent exactly as the caller passes it, with no unit conversion.
         */
        suspend fun stayReport(category: String, newsId: Long, stayTime: Long): BaseResponse? {
            LogUtil.i("doStayReport")
            try {
                return doReport(
                    ACTION.STAY, mapOf(
                        "category" to category,
                        "group_id" to newsId.toString(),
                        "event_time" to (System.currentTimeMillis() / 1000).toString(),
                        "stay_time" to stayTime.toString()
                    )
                )
            } catch (e: Throwable) {
                // report failures are ignored
            }
            return null
        }

        /**
         * percent is passed through with no range check.
         */
        suspend fun readReport(category: String, newsId: Long, percent: Long): BaseResponse? {
            LogUtil.i("doReadReport")
            try {
                return doReport(
                    ACTION.READ, mapOf(
                        "category" to category,
                        "group_id" to newsId.toString(),
                        "event_time" to (System.currentTimeMillis() / 1000).toString(),
                        "percent" to percent.toString()
                    )
                )
            } catch (e: Throwable) {
                // report failures are ignored
            }
            return null
        }

        suspend fun shareReport(category: String, newsId: Long, platform: String): BaseResponse? {
            LogUtil.i("doShareReport")
            try {
                return doReport(
                    ACTION.SHARE, mapOf(
                        "category" to category,
                        "group_id" to newsId.toString(),
                        "event_time" to (System.currentTimeMillis() / 1000).toString(),
                        "platform" to platform
                    )
                )
            } catch (e: Throwable) {
                // report failures are ignored
            }
            return null
        }

        /**
         * The show report covers one item: generateRequest gets the category and a one-element
         * list pairing newsId with the current time in whole seconds.
         */
        suspend fun showReport(category: String, newsId: Long): BaseResponse? {
            LogUtil.i("doShowReport")
            try {
                return doShowReport(
                    BytedanceShowReportRequest.generateRequest(
                        category,
                        listOf(
                            BytedanceShowReportRequest.Param(
                                newsId,
                                System.currentTimeMillis() / 1000
                            )
                        )
                    )
                )
            } catch (e: Throwable) {
                // report failures are ignored
            }
            return null
        }


    }

}
