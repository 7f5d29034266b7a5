/*
 * Builds a news action request from its many nullable fields, posts it via NewsRepository.api and
 * maps the reply to an ApiResult.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.model.oblevel.Action
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse

internal suspend fun submitNewsAction(
    action: Action,
    adCount: Int?,
    count: Int?,
    news: String?,
    newsList: List<String>?,
    newsTab: String?,
    reportResult: ReportResult?,
    source: String?,
    timeCost: Long?
): ApiResult<OblevelResponse> {
    // Named arguments keep the nine values matched to their parameters, and reportResult is passed
    // as the result parameter.
    val request =
        OblevelNewsActionRequest.generateRequest(
            action = action,
            adCount = adCount,
            count = count,
            news = news,
            newsList = newsList,
            newsTab = newsTab,
            result = reportResult,
            source = source,
            timeCost = timeCost
        )
    val response =
        NewsRepository.api.postNewsAction(request)
    return if (response.isSuccessful) {
        val body = response.body()
        if (body != null && body.code == 0) {
            ApiResult.Success(body)
        } else {
            // A null body or any nonzero code lands here, and a null body falls back to the
            // generic failure text.
            ApiResult.Failure(body?.msg ?: "失败")
        }
    } else {
        ApiResult.Failure("失败，请检查网络")
    }
}
