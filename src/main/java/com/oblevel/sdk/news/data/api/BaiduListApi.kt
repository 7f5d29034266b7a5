/*
 * Retrofit call posting a BaiduRequest as JSON to the list endpoint, answering the raw Response
 * with a BaiduResponse.
 */
package com.oblevel.sdk.news.data.api

import com.oblevel.sdk.news.data.model.baidu.BaiduRequest
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface BaiduListApi {
    /**
     * A non-2xx reply doesn't throw, so callers check isSuccessful first.
     */
    @Headers("Content-Type:application/json")
    @POST("api/v2/data/list")
    suspend fun fetchBaiduNews(@Body request: BaiduRequest): Response<BaiduResponse>
}
