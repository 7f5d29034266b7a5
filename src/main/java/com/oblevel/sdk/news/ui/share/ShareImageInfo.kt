package com.oblevel.sdk.news.ui.share

/**
 * 图片分享内容实体
 *
 * [imgUrl]
 * [imgLocalUrl] 图片的本地存储路径，优先分享
 */
data class ShareImageInfo(
        val imgUrl: String?,
        val imgLocalUrl: String?
)
