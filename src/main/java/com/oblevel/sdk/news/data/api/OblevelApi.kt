/*
 * Retrofit calls to the Oblevel backend for the news list config, a news token, Baidu news, and ad
 * and news action reports. Each call posts one request object as its body and answers the raw
 * Response, so an HTTP error arrives as a non-successful Response rather than an exception.
 */
package com.oblevel.sdk.news.data.api

import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelBaiduRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsListConfigRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsTokenResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelTokenRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface OblevelApi {
    @POST("newslistconfig")
    suspend fun fetchNewsListConfig(@Body request: OblevelNewsListConfigRequest): Response<OblevelNewsConfigResponse>

    @POST("newstoken")
    suspend fun fetchNewsToken(@Body request: OblevelTokenRequest): Response<OblevelNewsTokenResponse>

    @POST("baidunews")
    suspend fun postBaiduNews(@Body request: OblevelBaiduRequest): Response<OblevelNewsResponse>

    /**
     * Ad events and news events go to separate endpoints but share the OblevelResponse reply type.
     */
    @POST("adveraction")
    suspend fun postAdAction(@Body request: OblevelAdActionRequest): Response<OblevelResponse>

    @POST("newsaction")
    suspend fun postNewsAction(@Body request: OblevelNewsActionRequest): Response<OblevelResponse>
}
