/*
 * Posts an ad action request via NewsRepository.api and converts the response into an ApiResult.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.model.oblevel.Action
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse

internal suspend fun submitAdAction(
    action: Action,
    adver: OblevelAdActionRequest.Adver,
    newsTab: String?,
    reportResult: ReportResult?
): ApiResult<OblevelResponse> {
    val request =
        OblevelAdActionRequest.generateRequest(action, adver, newsTab, reportResult)
    val response =
        NewsRepository.api.postAdAction(request)
    return if (response.isSuccessful) {
        val body = response.body()
        // Success needs a successful HTTP status and a body code of exactly 0; for example, a body
        // code of 1 yields a Failure carrying the body's msg.
        if (body != null && body.code == 0) {
            ApiResult.Success(body)
        } else {
            ApiResult.Failure(body?.msg ?: "失败")
        }
    } else {
        // A failed HTTP status reports a fixed network message without reading the body.
        ApiResult.Failure("失败，请检查网络")
    }
}
