/*
 * Reports one dislike action on a news item to the remote news API and returns the parsed
 * response, or null. The companion's suspend function reads the partner config from the global
 * view model, gets an access token, builds timestamp, nonce and signature query parameters, and
 * posts the action wrapped in a one-element list. Code 0 returns the body, code 1 clears the token
 * and recurses up to the retry limit, and anything else returns null.
 */
package com.oblevel.sdk.news.data.model.bytedance

import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.utils.RandomUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.UUIDUtils
import com.oblevel.sdk.utils.LogUtil
import java.io.IOException

/**
 * The body takes a list of actions, although doDislikeReport always sends exactly one.
 */
data class BytedanceDislikeRequest(
    val actions: List<Action>
){
    data class Action(
        val category: String,
        val type: Int,
        val id: Long,
        val item_id: Long,
        val filter_words: List<String>,
        val timestamp: Long,
        val ad_id: Long? = null,
        val ad_extra: Map<String, Boolean>? = null,
        val action: String = "dislike"
    )

    companion object {

        suspend fun doDislikeReport(action: Action, retryCount: Int = 0): BaseResponse? {
            // retryCount grows only in the code-1 branch, so this guard bounds the recursion.
            if (retryCount >= MAX_RETRY_COUNT) return null
            val sdkConfig = SdkGlobals.instance.appViewModel.sdkConfig.value ?: return null
            val bytedanceNewsConfig = sdkConfig.bytedanceNewsConfig ?: return null
            val secretKey = bytedanceNewsConfig.securityKey
            val partner = bytedanceNewsConfig.partner
            val uuid = UUIDUtils.getUUID()
            // A configured token is used as is; otherwise a fresh one is fetched
            val accessToken = bytedanceNewsConfig.accessToken?.takeIf { it.isNotBlank() }
                ?: BytedanceAccessTokenRequest.getAccessToken(uuid) ?: return null
            // This is in seconds, not milliseconds; for example, 12_345 ms becomes 12.
            val timestamp = System.currentTimeMillis() / 1000
            val nonce = RandomUtils.SIXTEEN_BIT_POSITIVE.random().toString()

            //  { 安全校验开始
            val signature = buildSignature(timestamp, nonce, secretKey)
            // } 安全校验结束
            // 请求参数
            val params = mapOf(
                "signature" to signature,
                "timestamp" to timestamp.toString(),
                "nonce" to nonce,
                "partner" to partner,
                "access_token" to accessToken,
            )

            val newBody = BytedanceDislikeRequest(
                actions = listOf(action)
            )
            LogUtil.i("request:" + SdkGlobals.instance.gson.toJson(newBody))
            // Only IOException is caught, so other exceptions propagate to the caller.
            val response = try {
                NewsDataSource.defaultApi.reportDislikeBatch(
                    params,
                    newBody
                )
            } catch (throwable: IOException) {
                null
            }
            if (response?.isSuccessful == true) {
                val body = response.body() ?: return null
                LogUtil.i("body:" + SdkGlobals.instance.gson.toJson(body))
                return when (body.ret) {
                    0 -> body
                    // Code 1 refuses the kept token: it is dropped and the whole call retried, so
                    // the token, timestamp, nonce and signature are rebuilt; any other non-zero
                    // code gives null with no retry.
                    1 -> {
                        // Clearing the token on the shared config object makes the retry, and
                        // later calls, fetch a new token through the fallback above.
                        bytedanceNewsConfig.accessToken = null
                        doDislikeReport(action, retryCount + 1)
                    }
                    else -> null
                }
            }
            // Reached for a null or unsuccessful HTTP response.
            return null
        }
    }
}
