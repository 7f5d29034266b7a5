/*
 * Requests a news token for the given source and wraps the outcome in ApiResult. Success needs
 * both a successful HTTP response and a body whose code is 0; every other outcome becomes a
 * Failure with code -1.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsTokenResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelTokenRequest
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.utils.LogUtil

/**
 * 获取新闻 Token
 */
internal suspend fun fetchNewsToken(source: String): ApiResult<OblevelNewsTokenResponse> {
    LogUtil.i("getNewsConfig")
    // Load the OAID before the request is built
    DeviceInfoUtils.getOaid()
    val request = OblevelTokenRequest.generateRequest(source)
    val response = NewsRepository.api.fetchNewsToken(request)
    return if (response.isSuccessful) {
        val body = response.body()
        // A null body and a non-zero code both fail. The server's msg is used when present,
        // otherwise the generic message.
        if (body != null && body.code == 0) {
            ApiResult.Success(body)
        } else {
            ApiResult.Failure(body?.msg ?: "失败", -1)
        }
    } else {
        ApiResult.Failure("失败，请检查网络", -1)
    }
}
