/*
 * Mutable holder for what to share: text fields default to empty strings, the content type to
 * website, and the image fields start null.
 */
package com.oblevel.sdk.news.ui.share;

import android.graphics.Bitmap;

/**
 * 分享内容
 */
public final class ShareContent {
    public Bitmap image; // 可选
    public String imageLocalUrl; // 可选
    public String imageUrl; // 可选
    public String text = "";
    public String subtitle = "";
    public String targetUrl = "";
    public String appName = "";
    public ShareContentType contentType = ShareContentType.WEBSITE;
}
