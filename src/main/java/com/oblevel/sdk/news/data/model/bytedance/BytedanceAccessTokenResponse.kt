/*
 * Reply to token registration: ret (0 means success), message, request id and token data.
 */
package com.oblevel.sdk.news.data.model.bytedance

data class BytedanceAccessTokenResponse(
    val ret: Int = -1,
    val msg: String?,
    val req_id: String?,
    val data: Data
) {
    /**
     * access_token may be null or blank, and getAccessToken checks it before storing it.
     */
    data class Data(
        val access_token: String?,
        val expires_in: Long
    )
}
