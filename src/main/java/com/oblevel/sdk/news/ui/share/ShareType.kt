/*
 * Share targets; getShareApps offers every one except DEFAULT.
 */
package com.oblevel.sdk.news.ui.share

/**
 * 第三方App分享类型
 */
enum class ShareType {
    QQ,
    QZONE,
    WX,
    WX_CIRCLE,
    DEFAULT
}
