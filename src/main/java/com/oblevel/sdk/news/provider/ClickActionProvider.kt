package com.oblevel.sdk.news.provider

import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * Set by the host with OblevelNewsSdk.setClickActionProvider; opens a clicked news item instead of
 * the SDK's own web view.
 */
interface ClickActionProvider {
    fun onItemClick(newsBean: NewsBean, type: String, tabBean: TabBean?)
}
