/*
 * Holds a news reply; code is -1 unless given, and newsData may be null.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.oblevel.sdk.news.data.model.baidu.BaiduResponse

data class OblevelNewsResponse(
    val msg: String,
    val code: Int = -1,
    val newsData: BaiduResponse?
)
