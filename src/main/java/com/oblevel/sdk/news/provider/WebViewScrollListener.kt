package com.oblevel.sdk.news.provider

/** Set by the host on WebViewFragment; told when the user swipes the article up or down. */
interface WebViewScrollListener {
    fun scroll()
}
