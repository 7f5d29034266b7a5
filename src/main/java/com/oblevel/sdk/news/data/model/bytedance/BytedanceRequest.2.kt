package com.oblevel.sdk.news.data.model.bytedance

import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.ui.share.digest
import com.oblevel.sdk.news.utils.RandomUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.UUIDUtils
import com.oblevel.sdk.utils.LogUtil
import java.io.IOException

/**
 * 字节推荐
 */
const val BYTEDANCE_CHANNEL_RECOMMEND = "__all__"
/**
 * 字节本地
 */
const val BYTEDANCE_CHANNEL_LOCAL = "news_local"
/**
 * 默认头条请求流程不能超过3次
 */
const val MAX_RETRY_COUNT = 3

/**
 * 构建签名
 */
fun buildSignature(timestamp: Long, nonce: String, securityKey: String): String {
    // Sorting makes the digest independent of argument order. Values sort as strings, so nonce
    // "123" comes before timestamp "45".
    val base = listOf(nonce, securityKey, timestamp.toString()).sorted().joinToString("")
    return base.digest("SHA-1")
}

/**
 * 用户行为上报
 */
suspend fun doReport(action: ACTION, params: MutableMap<String, String>, retryCount: Int = 0): BaseResponse? {
    // Caps the recursion below: calls with counts 0, 1 and 2 reach the server, and the next retry
    // returns null.
    if (retryCount >= MAX_RETRY_COUNT) return null
    val config = SdkGlobals.instance.getAppViewModel().configStatus.value ?: return null
    // Without bytedanceNewsConfig nothing is sent and the call falls through to null.
    config.bytedanceNewsConfig?.let {
        val securityKey = it.securityKey
        val partner = it.partner
        var at: String = it.accessToken.orEmpty()
        val androidId = UUIDUtils.getUUID()
        if (at.isBlank()) {
            // A blank configured token is replaced by a fetched one, and a failed fetch ends the
            // report with null.
            at = BytedanceAccessTokenRequest.getAccessToken(androidId) ?: return null
        }
        // Seconds, not milliseconds, go into both the signature and the request.
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = RandomUtils.nextPositiveInt().toString()
        val signature = buildSignature(timestamp, nonce, securityKey)

        val tmpMap = mapOf(
            "signature" to signature,
            "timestamp" to timestamp.toString(),
            "nonce" to nonce,
            "partner" to partner,
            "access_token" to at
        )
        val response = try {
            // On a duplicate key the value from params replaces the signed field.
            NewsDataSource.instance.defaultApi.postUserActionLog(action.value, tmpMap + params)
        } catch (e: IOException) {
            null
        }
        response?.run {
            if (this.isSuccessful) {
                body()?.run {
                    if (ret == 0) {
                        return this
                    } else if (ret == 1) {
                        // ret 1 repeats the whole flow with a new timestamp, nonce and signature.
                        // Any other ret, or an unsuccessful response, gives null.
                        return doReport(action, params, retryCount + 1)
                    }
                }
            }
        }
    }
    return null
}

/**
 * 曝光上报
 */
suspend fun doShowReport(request: BytedanceShowReportRequest, retryCount: Int = 0): BaseResponse?{
    if (retryCount >= MAX_RETRY_COUNT) return null
    val config = SdkGlobals.instance.getAppViewModel().configStatus.value ?: return null
    config.bytedanceNewsConfig?.let {
        val securityKey = it.securityKey
        val partner = it.partner
        var at: String = it.accessToken.orEmpty()
        val androidId = UUIDUtils.getUUID()
        if (at.isBlank()) {
            at = BytedanceAccessTokenRequest.getAccessToken(androidId) ?: return null
        }
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = RandomUtils.nextPositiveInt().toString()
        val signature = buildSignature(timestamp, nonce, securityKey)

        val tmpMap = mapOf(
            "signature" to signature,
            "timestamp" to timestamp.toString(),
            "nonce" to nonce,
            "partner" to partner,
            "access_token" to at
        )

        val response = try {
            NewsDataSource.instance.defaultApi.reportShowLog(tmpMap, request)
        } catch (e: IOException) {
            null
        }
        response?.run {
            if (this.isSuccessful) {
                body()?.run {
                    if (ret == 0) {
                        return this
                    } else if (ret == 1) {
                        // Same retry rule as doReport, resending the same request body.
                        return doShowReport(request,  retryCount + 1)
                    }
                }
            }
        }

    }
    return null
}

/**
 * 获取视频链接
 */
suspend fun getVideo(video_id: String, retryCount: Int = 0): BytedanceVideoResponse?{
    if (retryCount >= MAX_RETRY_COUNT) return null
    val config = SdkGlobals.instance.getAppViewModel().configStatus.value ?: return null
    config.bytedanceNewsConfig?.let {
        val securityKey = it.securityKey
        val partner = it.partner
        var at: String = it.accessToken.orEmpty()
        val androidId = UUIDUtils.getUUID()
        if (at.isBlank()) {
            at = BytedanceAccessTokenRequest.getAccessToken(androidId) ?: return null
        }
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = RandomUtils.nextPositiveInt().toString()
        val signature = buildSignature(timestamp, nonce, securityKey)

        val params = mapOf(
            "signature" to signature,
            "timestamp" to timestamp.toString(),
            "nonce" to nonce,
            "partner" to partner,
            "access_token" to at,
            "video_id" to video_id
        )
        val r = try {
            NewsDataSource.instance.defaultApi.fetchVideoUrl(params)
        } catch (e: IOException) {
            null
        }
        if (r != null && r.isSuccessful) {
            r.body()?.run {
                // Logs the full parsed body before ret is checked.
                LogUtil.i("body:${SdkGlobals.instance.getGson().toJson(this)}")
                if (ret == 0) {
                    return this
                } else if (ret == 1) {
                    return getVideo(video_id,  retryCount + 1)
                }
            }
        }
    }
    return null
}
