package com.oblevel.sdk.news.ui.share

/**
 * 网页分享内容实体
 *
 * [title] 标题
 * [description] 内容
 * [url] 网址
 * [imgUrl] 图片
 * [imgLocalUrl] 图片的本地存储路径，优先分享
 */
data class ShareWebsiteInfo(
        val title: String,
        val description: String,
        val url: String,
        val imgUrl: String?,
        val imgLocalUrl: String? = null
)
