/*
 * Retrofit calls for the Bytedance feed: registering an access token, fetching the news stream and
 * video URLs, and reporting user actions, dislikes and shows. Each is a suspend function that
 * returns the raw Response, so an HTTP error comes back as a non-successful Response rather than
 * an exception. The paths are relative and resolve against the client's base URL.
 */
package com.oblevel.sdk.news.data.api

import com.oblevel.sdk.news.data.model.bytedance.BaseResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceAccessTokenResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceDislikeRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceShowReportRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceVideoResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface BytedanceApi {
    /**
     * The action fills one URL-encoded path segment, so "click" gives user/action/log/click/v1/,
     * and each map entry is sent as one form field.
     */
    @FormUrlEncoded
    @POST("user/action/log/{action}/v1/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    suspend fun postUserActionLog(
        @Path("action") action: String,
        @FieldMap fields: Map<String, String>,
    ): Response<BaseResponse>

    @GET("data/video/url/v1/")
    suspend fun fetchVideoUrl(@QueryMap query: Map<String, String>): Response<BytedanceVideoResponse>

    /**
     * Each map value is sent as a string form field, and Retrofit throws if a field map holds a
     * null key or value.
     */
    @FormUrlEncoded
    @POST("access_token/register/wap/v4/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    suspend fun registerAccessToken(@FieldMap query: HashMap<String, Any>): Response<BytedanceAccessTokenResponse>


    @FormUrlEncoded
    @POST("data/stream/v3/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    suspend fun fetchStream(@FieldMap query: HashMap<String, Any>): Response<BytedanceResponse>

    @POST("user/action/batch/v1/")
    @Headers("Content-Type: application/json")
    suspend fun reportDislikeBatch(
        @QueryMap query: Map<String, String>,
        @Body body: BytedanceDislikeRequest,
    ): Response<BaseResponse>

    // POST /user/action/log/show/v1/: reports show events
    @POST("user/action/log/show/v1/")
    @Headers("Content-Type: application/json")
    suspend fun reportShowLog(
        @QueryMap query: Map<String, String>,
        @Body body: BytedanceShowReportRequest,
    ): Response<BaseResponse>

}
