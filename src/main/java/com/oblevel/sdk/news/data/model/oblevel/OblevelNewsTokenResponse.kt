/*
 * Holds a token reply; code is -1 unless given, and token and appid may be null.
 */
package com.oblevel.sdk.news.data.model.oblevel

data class OblevelNewsTokenResponse(
    val code: Int = -1,
    val msg: String,
    val token: String?,
    val appid: String?
)
