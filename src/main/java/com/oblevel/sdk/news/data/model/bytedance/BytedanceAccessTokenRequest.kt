/*
 * Builds a signed access-token request and registers it with the news API, one call at a time
 * under a mutex. getAccessToken reads the security key and partner from the loaded SDK config,
 * makes a seconds timestamp and a random nonce, signs them with generateSignature and posts the
 * request as a map through NewsDataSource.defaultApi. When ret is 0, a non-blank token is written
 * into the config object and into shared preferences. A missing config, an IOException, a
 * non-successful HTTP response or any other ret gives null, and ret 1 also shows a toast asking
 * the user to check the phone time.
 */
package com.oblevel.sdk.news.data.model.bytedance

import android.widget.Toast
import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.ui.share.digest
import com.oblevel.sdk.news.ui.share.toHashMap
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.RandomUtils
import com.oblevel.sdk.utils.LogUtil
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * These five fields form the request; partner is sent but is not part of the signature.
 */
data class BytedanceAccessTokenRequest(
    val signature: String,
    val timestamp: String,
    val nonce: String,
    val uuid: String,
    val partner: String
) {
    companion object {
        /**
         * Sorts the four strings in natural string order, joins them with no separator and applies
         * SHA-1, e.g. timestamp "100", nonce "42", uuid "u" and key "k" give "10042ku".
         */
        fun generateSignature(
            timestamp: String,
            nonce: String,
            uuid: String,
            securityKey: String
        ) = listOf(
            nonce,
            securityKey,
            timestamp,
            uuid
        ).sortedBy { it }.joinToString("").let { digest(it, "SHA-1") }

        /*
        * 向头条注册并获取 access token，成功时更新配置并保存到本地
        * */
        private val tokenLock = Mutex()

        // One registration at a time; a Mutex, since a suspend function can't be @Synchronized.
        suspend fun getAccessToken(uuid: String): String? = tokenLock.withLock {
            val sdkGlobals = SdkGlobals.instance
            // If the config or its news section is not loaded yet, nothing is sent and the call
            // falls through to return null.
            sdkGlobals.appViewModel.sdkConfig.value?.let { config ->
                config.bytedanceNewsConfig?.let { bytedanceConfig ->
                    val securityKey = bytedanceConfig.securityKey
                    val partner = bytedanceConfig.partner
                    // timestamp
                    val timestamp = (System.currentTimeMillis() / 1000).toString()
                    // nonce
                    val nonce = RandomUtils.nextPositiveInt().toString()
                    // signature
                    val signature = generateSignature(timestamp, nonce, uuid, securityKey)
                    // request
                    val request = signature?.let {
                        // The request is built only when digest produced a non-null signature.
                        BytedanceAccessTokenRequest(signature, timestamp, nonce, uuid, partner)
                    }
                    request?.let {
                        LogUtil.i("request:${sdkGlobals.gson.toJson(request)}")
                        // response
                        val response = try {
                            // Only IOException is caught here; any other exception leaves
                            // getAccessToken, and withLock still releases the mutex.
                            NewsDataSource.defaultApi.registerAccessToken(
                                request.toHashMap()
                            )
                        } catch (e: IOException) {
                            null
                        }
                        response?.let {
                            // A non-successful HTTP status is not retried; it ends in null.
                            if (response.isSuccessful) {
                                // body
                                val body = response.body()
                                LogUtil.i("body:${sdkGlobals.gson.toJson(body)}")
                                body?.let {
                                    if (body.ret == 0) {
                                        val accessToken = body.data.access_token
                                        // Only a non-blank token overwrites the config and the
                                        // "bytedance_access_token" preference.
                                        if (!accessToken.isNullOrBlank()) {
                                            // 更新 access token
                                            bytedanceConfig.accessToken = accessToken
                                            // 保存到本地
                                            sdkGlobals.sharedPreferences.edit()
                                                .putString("bytedance_access_token", accessToken).apply()
                                        }
                                        // This returns from getAccessToken itself, even when the
                                        // token is null or blank.
                                        return accessToken
                                    } else if (body.ret == 1) {
                                        // The toast is posted on the main dispatcher, whatever
                                        // dispatcher the caller is using.
                                        withContext(Dispatchers.Main) {
                                            Toast.makeText(
                                                sdkGlobals.applicationContext,
                                                "请检查手机时间是否正确",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null
        }
    }
}
