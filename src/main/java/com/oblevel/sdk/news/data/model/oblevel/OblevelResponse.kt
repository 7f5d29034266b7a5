package com.oblevel.sdk.news.data.model.oblevel

/**
 * 通用 API 响应封装类
 */
data class OblevelResponse(
    val msg: String,
    val code: Int = -1
)
