/*
 * Loads one page of feed items and ads for a channel, either directly from the list API using a
 * token or through the SDK's own server. getList reads the shared SDK config and picks
 * getListRedirect when baiduNewsConfig.redirect is true, otherwise getListDirect. Both paths map
 * the channel type to a content type, build a request, call their lazily built Retrofit service
 * and convert items and ads with BaiduResponse.toNewsBean. The direct path also keeps the config's
 * token in step: it saves a fetched token and clears it when the server answers 404. Every path
 * returns a Triple of result code, (normal, ad) lists and a flag that is true only together with
 * SUCCESS.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.api.BaiduListApi
import com.oblevel.sdk.news.data.api.OblevelApi
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.baidu.BaiduRequest
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelBaiduRequest
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.ResultCode
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.utils.LogUtil
import java.io.IOException
import retrofit2.Retrofit

class NewsDataStore {

    /**
     * All state lives in this companion: the two service instances, created once and reused by
     * every call.
     */
    companion object NewsFetcher {

        /**
         * Built once on first use under a lock, so concurrent first calls still get a single
         * instance; it shares the SDK-wide HTTP client and Gson converter with oblevelApi.
         */
        private val baiduApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder()
                .baseUrl("https://cpu-openapi.baidu.com/")
                .callFactory(SdkGlobals.instance.okHttpClient)
                .addConverterFactory(SdkGlobals.instance.gsonConverterFactory)
                .build()
                .create(BaiduListApi::class.java)
        }

        private val oblevelApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder()
                .baseUrl("https://api.feedsdk.example:7820/api/")
                .callFactory(SdkGlobals.instance.okHttpClient)
                .addConverterFactory(SdkGlobals.instance.gsonConverterFactory)
                .build()
                .create(OblevelApi::class.java)
        }

        /**
         * The first value is the token and the second the appid; both are null when the reporter
         * returns nothing.
         */
        suspend fun fetchToken(): Pair<String?, String?> {
            return NewsRepository.reporter.fetchNewsToken("baidu")?.let {
                Pair(it.token, it.appid)
            }
                ?: Pair(null, null)
        }

        suspend fun getList(
            channel: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String,
            pageIndex: Int,
            pageSize: Int,
            adCount: Int,
        ): Triple<ResultCode, Pair<List<NewsBean>?, List<NewsBean>?>?, Boolean> {
            // Without a loaded config no path can be chosen, so the call fails fast with
            // CONFIG_ERROR and no lists.
            val baiduNewsConfig: SdkConfig.BaiduNewsConfig =
                SdkGlobals.instance.appViewModel.sdkConfig.value?.baiduNewsConfig
                    ?: return Triple(
                        ResultCode.CONFIG_ERROR,
                        null,
                        false
                    )

            // A null redirect flag counts as false, so the direct path is the default.
            return if (baiduNewsConfig.redirect == true) {
                getListRedirect(
                    channel,
                    channelType,
                    newsTab,
                    city,
                    pageIndex,
                    pageSize,
                    adCount
                )
            } else {
                getListDirect(
                    channel,
                    channelType,
                    newsTab,
                    city,
                    pageIndex,
                    pageSize,
                    adCount
                )
            }
        }

        suspend fun getListDirect(
            channel: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String,
            pageIndex: Int,
            pageSize: Int,
            adCount: Int,
        ): Triple<ResultCode, Pair<List<NewsBean>?, List<NewsBean>?>?, Boolean> {
            LogUtil.i("getListDirect")
            DeviceInfoUtils.getOaid()
            // Read again here because this method can also be called on its own, bypassing
            // getList.
            val baiduNewsConfig: SdkConfig.BaiduNewsConfig =
                SdkGlobals.instance.appViewModel.sdkConfig.value?.baiduNewsConfig
                    ?: return Triple(
                        ResultCode.CONFIG_ERROR,
                        null,
                        false
                    )

            val appSid = baiduNewsConfig.appSid
            // A configured token is used as is, paired with the configured appSid. Only a blank
            // one triggers fetchToken, whose appid may be null and then falls back to appSid
            // below.
            val (token, appid) = if (baiduNewsConfig.token.isNullOrBlank()) {
                fetchToken()
            } else {
                Pair(baiduNewsConfig.token, appSid)
            }

            // If even the fetched token is blank, there is nothing to authenticate with, so no
            // request is sent.
            if (token.isNullOrBlank()) {
                return Triple(ResultCode.TOKEN_ERROR, null, false)
            }

            //更新token和appSid
            if (baiduNewsConfig.token.isNullOrBlank()) {
                // Only a freshly fetched token is written back into the shared config, so later
                // calls skip fetchToken. If the config value is gone, nothing is saved.
                SdkGlobals.instance.appViewModel.sdkConfig.value?.let {
                    SdkGlobals.instance.appViewModel.sdkConfig.postValue(
                        it.copy(
                            baiduNewsConfig = baiduNewsConfig.copy(
                                token = token,
                                appSid = appid ?: appSid
                            )
                        )
                    )
                }
            }

            val request = BaiduRequest.generateRequest(
                token,
                appid ?: appSid,
                channel,
                when (channelType) {
                    TabBean.ChannelType.VIDEO -> BaiduRequest.ContentType.VIDEO
                    TabBean.ChannelType.SMALL_VIDEO -> BaiduRequest.ContentType.SMALL_VIDEO
                    else -> BaiduRequest.ContentType.NEWS
                },
                city,
                pageIndex,
                pageSize,
                adCount
            )

            LogUtil.i("request:${SdkGlobals.instance.gson.toJson(request)}")

            // Only IOException becomes NETWORK_ERROR; any other exception propagates to the
            // caller.
            val response = try {
                baiduApi.fetchBaiduNews(request)
            } catch (exception: IOException) {
                return Triple(ResultCode.NETWORK_ERROR, null, false)
            }

            // A non-2xx HTTP status is reported the same way as a transport failure.
            if (!response.isSuccessful) {
                return Triple(ResultCode.NETWORK_ERROR, null, false)
            }

            val body = response.body()
            // The service's own code inside the body decides success. A null body or a missing
            // baseResponse falls through to SERVER_ERROR.
            if (body?.baseResponse?.code == 200) {
                val ad = BaiduResponse.toNewsBean(body.ads, channelType, newsTab, appSid)
                val normal = BaiduResponse.toNewsBean(body.items, channelType, newsTab, appSid)
                // The pair is ordered (normal, ad), the reverse of the conversion order above.
                return Triple(ResultCode.SUCCESS, Pair(normal, ad), true)
            } else if (body?.baseResponse?.code == 404) {
                //token失效了
                SdkGlobals.instance.appViewModel.sdkConfig.value?.let {
                    // For example, a 404 clears the stored token, so the next getListDirect sees
                    // it blank and calls fetchToken again. This call itself still returns
                    // SERVER_ERROR.
                    SdkGlobals.instance.appViewModel.sdkConfig.postValue(
                        it.copy(baiduNewsConfig = baiduNewsConfig.copy(token = null))
                    )
                }
            }
            return Triple(ResultCode.SERVER_ERROR, null, false)
        }

        suspend fun getListRedirect(
            channel: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String,
            pageIndex: Int,
            pageSize: Int,
            adCount: Int,
        ): Triple<ResultCode, Pair<List<NewsBean>?, List<NewsBean>?>?, Boolean> {
            LogUtil.i("getListRedirect")
            val baiduNewsConfig: SdkConfig.BaiduNewsConfig =
                SdkGlobals.instance.appViewModel.sdkConfig.value?.baiduNewsConfig
                    ?: return Triple(
                        ResultCode.CONFIG_ERROR,
                        null,
                        false
                    )
            val appSid = baiduNewsConfig.appSid

            DeviceInfoUtils.getOaid()

            // Same channel-to-content mapping as the direct path; only its value is sent.
            val type = when (channelType) {
                TabBean.ChannelType.VIDEO -> BaiduRequest.ContentType.VIDEO
                TabBean.ChannelType.SMALL_VIDEO -> BaiduRequest.ContentType.SMALL_VIDEO
                else -> BaiduRequest.ContentType.NEWS
            }

            // No token or appid is passed on this path, unlike the direct path; the final argument
            // is null.
            val request = OblevelBaiduRequest.generateRequest(
                channel,
                type.value,
                city,
                pageIndex,
                pageSize,
                adCount,
                null
            )

            LogUtil.i("request:${SdkGlobals.instance.gson.toJson(request)}")

            val response = try {
                oblevelApi.postBaiduNews(request)
            } catch (exception: IOException) {
                return Triple(ResultCode.NETWORK_ERROR, null, false)
            }

            if (!response.isSuccessful) {
                return Triple(ResultCode.NETWORK_ERROR, null, false)
            }

            val body = response.body()
            // Both the wrapper code 0 and the inner code 200 must match. Any other combination,
            // including an inner 404, returns SERVER_ERROR without touching the stored token.
            if (body?.code == 0 && body.newsData?.baseResponse?.code == 200) {
                val data = body.newsData

                // Items are tagged with the configured appSid, as in the direct path, and returned
                // in the same (normal, ad) order.
                val ad = BaiduResponse.toNewsBean(data.ads, channelType, newsTab, appSid)
                val normal = BaiduResponse.toNewsBean(data.items, channelType, newsTab, appSid)
                return Triple(ResultCode.SUCCESS, Pair(normal, ad), true)
            }
            return Triple(ResultCode.SERVER_ERROR, null, false)
        }
    }

}
