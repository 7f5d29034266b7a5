/*
 * Builds signed requests to the Bytedance news open platform for the feed list, user-action and
 * exposure reports, and video links. Every call takes the same path: stop once retryCount reaches
 * MAX_RETRY_COUNT, read the bytedance config from the app view model, use its kept access token or
 * fetch one, sign a fresh seconds timestamp and random nonce with the config's security key, then
 * send. A body ret of 0 is success, and a ret of 1 clears the config's accessToken and recurses
 * with retryCount plus one. getList reports failures as ResultCode values, while the other three
 * calls turn every failure into null.
 */
package com.oblevel.sdk.news.data.model.bytedance

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.ui.share.toHashMap
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.ResultCode
import com.oblevel.sdk.news.utils.RandomUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.UUIDUtils
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue
import com.oblevel.sdk.utils.LogUtil
import retrofit2.Response
import java.io.IOException
import com.oblevel.sdk.news.ui.share.digest
import com.oblevel.sdk.news.utils.getAppViewModel

/**
 * 字节跳动媒体开放平台 - 获取ListData
 * @param signature 签名
 * @param timestamp Unix 时间戳（秒）
 * @param nonce 随机数
 * @param accessToken 令牌
 * @param category 频道类型（tab id）
 * @param imei 可空
 * @param dt 机型
 * @param ac 接入网络类型
 * @param ip 终端ip
 * @param uuid 设备唯一标识
 * @param openudid 安卓唯一标识
 * @param type 设备类型
 * @param os 操作系统
 * @param os_version 操作系统版本
 * @param device_brand 手机品牌
 * @param clientVersion App版本信息
 * @param resolution 终端设备分辨率
 * @param https 是否需要 https
 * @param imsi 可空
 * @param city 城市名称，可为null
 * @param language 返回内容支持的语言（默认简中）
 * @param partner 合作伙伴
 */
data class BytedanceRequest(
    val signature: String,
    val timestamp: String,
    val nonce: String,
    @SerializedName("access_token")
    val accessToken: String,
    val category: String,
    val imei: String?,
    val dt: String,
    val ac: AccessType,
    val ip: String,
    val uuid: String,
    val openudid: String,
    val type: DeviceType,
    val os: String = "Android",
    val os_version: String,
    val device_brand: String,
    val clientVersion: String,
    val resolution: String,
    val https: String = "1",
    val imsi: String?,
    var city: String? = null,
    val language: String = "simplified",
    val partner: String,
) {
    // 接入网络类型
    @JsonAdapter(EnumByValueAdapter::class)
    enum class AccessType(override val value: String) : HasValue<String> {
        /**
         * Each constant holds its wire string in value, which HasValue exposes to the adapter
         * named on the enum, so the string here is what the request carries.
         */
        UNKNOWN("unknow"),
        WIFI("wifi"),
        CELL_2G("2g"),
        CELL_3G("3g"),
        CELL_4G("4g"),
        MOBILE("mobile");
    }

    // 设备类型：1 手机，2 平板，3 电视
    @JsonAdapter(EnumByValueAdapter::class)
    enum class DeviceType(override val value: String) : HasValue<String> {
        /**
         * Only PHONE is ever chosen by getList.
         */
        PHONE("1"),
        Tablet("2"),
        TV("3");
    }

    /**
     * getList is the single entry point for the feed and reads the shared config held by
     * SdkGlobals.appViewModel.
     */
    companion object {
        /**
         * 获取新闻列表
         * @param category     频道
         * @param channelType  频道类型
         * @param newsTab      新闻tab
         * @param city         城市
         * @param retryCount   重试次数（达到3次后，不再进行请求）
         * @return 结果码、新闻列表、是否还有更多
         */
        suspend fun getList(
            category: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String,
            retryCount: Int = 0
        ): Triple<ResultCode, List<NewsBean>?, Boolean> {
            // Retry counts 0, 1 and 2 send a request, so a third refused token ends here with
            // TOKEN_ERROR and no network call.
            if (retryCount >= MAX_RETRY_COUNT) return Triple(ResultCode.TOKEN_ERROR, null, false)

            // Without a loaded config or a bytedance section, nothing can be signed, so the call
            // ends with CONFIG_ERROR.
            val bytedanceNewsConfig =
                SdkGlobals.appViewModel.sdkConfig.value?.bytedanceNewsConfig
                    ?: return Triple(ResultCode.CONFIG_ERROR, null, false)

            val partnerKey = bytedanceNewsConfig.securityKey
            val partner = bytedanceNewsConfig.partner
            val uuid = UUIDUtils.getUUID()

            // 获取token
            val accessToken = if (bytedanceNewsConfig.accessToken.isNullOrBlank()) {
                // A null or blank kept token triggers a fetch keyed by this device uuid, and a
                // failed fetch ends with TOKEN_ERROR. Nothing in this method writes the fetched
                // token back into the config.
                BytedanceAccessTokenRequest.getAccessToken(uuid) ?: return Triple(
                    ResultCode.TOKEN_ERROR,
                    null,
                    false
                )
            } else {
                bytedanceNewsConfig.accessToken!!
            }

            // The timestamp is in seconds, and this same value is both signed and sent as the
            // timestamp field, so the two always agree.
            val timestamp = System.currentTimeMillis() / 1000
            // A new nonce per attempt means a retry never reuses the previous signature.
            val nonce = RandomUtils.nextPositiveInt().toString()
            val signature = buildSignature(
                timestamp,
                nonce,
                partnerKey
            )
            val displayMetrics = DeviceInfoUtils.getDisplayMetrics(SdkGlobals.applicationContext)
            val imei = DeviceInfoUtils.getImei(SdkGlobals.applicationContext)
            val dt = DeviceInfoUtils.getModel()
            // 网络状态码由 DeviceInfoUtils.getNetWorkState 定义
            val ac = when (DeviceInfoUtils.getNetWorkState(SdkGlobals.applicationContext)) {
                1 -> AccessType.WIFI
                3 -> AccessType.CELL_2G
                4 -> AccessType.CELL_3G
                5 -> AccessType.CELL_4G
                6, 7 -> AccessType.MOBILE
                else -> AccessType.UNKNOWN
            }
            // A missing client ip is sent as an empty string rather than left out.
            val ip = SdkGlobals.clientIp ?: ""
            val openUdid = DeviceInfoUtils.getAndroidId(SdkGlobals.applicationContext)
            val osVersion = DeviceInfoUtils.getOsVersion()
            val deviceBrand = DeviceInfoUtils.getBrand()
            val clientVersion = DeviceInfoUtils.getVersionName(SdkGlobals.applicationContext)
            // Width comes first, so a 1080 by 2400 screen is sent as "1080*2400".
            val resolution =
                displayMetrics.widthPixels.toString() + "*" + displayMetrics.heightPixels.toString()
            val imsi = DeviceInfoUtils.getImsi()

            // os, https and language keep their constructor defaults, and the device type is
            // always PHONE.
            val request = BytedanceRequest(
                signature,
                timestamp.toString(),
                nonce,
                accessToken,
                category,
                imei,
                dt,
                ac,
                ip,
                uuid,
                openUdid,
                DeviceType.PHONE,
                os_version = osVersion,
                device_brand = deviceBrand,
                clientVersion = clientVersion,
                resolution = resolution,
                imsi = imsi,
                city = city,
                partner = partner,
            )

            // The log gets a copy with the token masked; every other field, signature included, is
            // logged as is.
            LogUtil.i("request:${SdkGlobals.gson.toJson(request.copy(accessToken = "***"))}")
            val response: Response<BytedanceResponse>
            // Only IOException becomes NETWORK_ERROR; any other exception from the call propagates
            // to the caller.
            response = try {
                NewsDataSource.api.fetchStream(
                    request.toHashMap()
                )
            } catch (e: IOException) {
                return Triple(ResultCode.NETWORK_ERROR, null, false)
            }
            // A non-2xx status is treated as a network failure, while a 2xx with no body counts as
            // a server failure.
            if (!response.isSuccessful) return Triple(ResultCode.NETWORK_ERROR, null, false)
            val body = response.body() ?: return Triple(ResultCode.SERVER_ERROR, null, false)
            return when (body.ret) {
                0 -> {
                    LogUtil.i("body:${SdkGlobals.gson.toJson(body.data)}")
                    // The list is built from body.data together with the caller's channel details
                    // and the partner, so each NewsBean knows where it came from.
                    val data = BytedanceResponse.toNewsBean(
                        body.data,
                        category,
                        channelType,
                        newsTab,
                        partner,
                    )

                    // has_more is passed through untouched as the third element for paging.
                    Triple(ResultCode.SUCCESS, data, body.has_more)
                }

                // A ret of 1 refuses the kept token: it is dropped, so the fresh attempt (new
                // timestamp, nonce and signature) fetches a new one.
                1 -> {
                    bytedanceNewsConfig.accessToken = null
                    // The nested call's Triple is returned as is, so the caller sees only the
                    // final attempt's result.
                    getList(category, channelType, newsTab, city, retryCount + 1)
                }
                else -> Triple(ResultCode.SERVER_ERROR, null, false)
            }
        }
    }
}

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
    // The three strings are sorted as text before joining: timestamp 100, nonce "57" and key "ab"
    // sort to "100", "57", "ab" and join to "10057ab", because '1' sorts before '5' and digits
    // before letters.
    val base = listOf(nonce, securityKey, timestamp.toString()).sorted().joinToString("")
    // The joined string is hashed with SHA-1 through the shared digest helper.
    return digest(base, "SHA-1")
}

/**
 * 用户行为上报
 */
suspend fun doReport(action: ACTION, params: Map<String, String>, retryCount: Int = 0): BaseResponse? {
    if (retryCount >= MAX_RETRY_COUNT) return null
    // The config is read through SdkGlobals.instance.getAppViewModel(), not
    // SdkGlobals.appViewModel as in getList.
    val config = SdkGlobals.instance.getAppViewModel().sdkConfig.value ?: return null
    // With no bytedance section the let body is skipped and the function falls through to null.
    config.bytedanceNewsConfig?.let {
        val securityKey = it.securityKey
        val partner = it.partner
        // orEmpty turns a null token into an empty string, so a single blank check covers both
        // null and empty.
        var at: String = it.accessToken.orEmpty()
        val uuid = UUIDUtils.getUUID()
        if (at.isBlank()) {
            at = BytedanceAccessTokenRequest.getAccessToken(uuid) ?: return null
        }
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = RandomUtils.nextPositiveInt().toString()
        val signature = buildSignature(timestamp, nonce, securityKey)

        // These five auth fields are signed by the same scheme as getList.
        val tmpMap = mapOf(
            "signature" to signature,
            "timestamp" to timestamp.toString(),
            "nonce" to nonce,
            "partner" to partner,
            "access_token" to at
        )
        val response = try {
            // In tmpMap + params the right-hand map wins on a key clash, so a caller passing
            // "nonce" or "signature" replaces the signed value.
            NewsDataSource.defaultApi.postUserActionLog(action.value, tmpMap + params)
        } catch (e: IOException) {
            null
        }
        // run and let are inline, so each return inside them leaves doReport itself, and `it` here
        // is still the bytedance config.
        response?.run {
            if (this.isSuccessful) {
                body()?.run {
                    if (ret == 0) {
                        return this
                    } else if (ret == 1) {
                        // ret 1 refuses the kept token: it is dropped, and the whole flow repeats
                        // with a fresh token, timestamp, nonce and signature. Any other ret, or an
                        // unsuccessful response, gives null.
                        it.accessToken = null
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
    // The same three-attempt limit applies, and reaching it yields null.
    if (retryCount >= MAX_RETRY_COUNT) return null
    val config = SdkGlobals.instance.getAppViewModel().sdkConfig.value ?: return null
    config.bytedanceNewsConfig?.let {
        val securityKey = it.securityKey
        val partner = it.partner
        var at: String = it.accessToken.orEmpty()
        val uuid = UUIDUtils.getUUID()
        if (at.isBlank()) {
            at = BytedanceAccessTokenRequest.getAccessToken(uuid) ?: return null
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
            // The auth fields go in their own map while the report object is passed as a separate
            // argument, unlike doReport, which merges everything into one map.
            NewsDataSource.defaultApi.reportShowLog(tmpMap, request)
        } catch (e: IOException) {
            null
        }
        response?.run {
            if (this.isSuccessful) {
                body()?.run {
                    if (ret == 0) {
                        return this
                    } else if (ret == 1) {
                        // A refused token is cleared in the shared config before retrying, so the
                        // next attempt fetches a fresh one.
                        it.accessToken = null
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
    val config = SdkGlobals.instance.getAppViewModel().sdkConfig.value ?: return null
    config.bytedanceNewsConfig?.let {
        val securityKey = it.securityKey
        val partner = it.partner
        var at: String = it.accessToken.orEmpty()
        val uuid = UUIDUtils.getUUID()
        if (at.isBlank()) {
            at = BytedanceAccessTokenRequest.getAccessToken(uuid) ?: return null
        }
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = RandomUtils.nextPositiveInt().toString()
        val signature = buildSignature(timestamp, nonce, securityKey)

        // video_id is the only field added beyond the five signed auth fields.
        val params = mapOf(
            "signature" to signature,
            "timestamp" to timestamp.toString(),
            "nonce" to nonce,
            "partner" to partner,
            "access_token" to at,
            "video_id" to video_id
        )
        val r = try {
            NewsDataSource.defaultApi.fetchVideoUrl(params)
        } catch (e: IOException) {
            null
        }
        // An IOException leaves r null, so a failed call and a non-2xx response both fall through
        // to null.
        if (r != null && r.isSuccessful) {
            r.body()?.run {
                // The whole body is logged before ret is checked.
                LogUtil.i("body:${SdkGlobals.instance.gson.toJson(this)}")
                if (ret == 0) {
                    return this
                } else if (ret == 1) {
                    // Clearing the token makes the next attempt fetch a new one; once retryCount
                    // reaches 3 the call returns null.
                    it.accessToken = null
                    return getVideo(video_id,  retryCount + 1)
                }
            }
        }
    }
    return null
}
