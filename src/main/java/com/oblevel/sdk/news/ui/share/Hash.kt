package com.oblevel.sdk.news.ui.share

/**
 * The signature of a direct Baidu list request: the MD5 hex of timestamp, token and data JSON.
 */
fun hash(str: String): String = str.md5()
