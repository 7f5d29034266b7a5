/* Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds): one plain native ad, its texts and image URLs made from the placeId. */
package com.baidu.mobad.feeds;

import android.view.View;
import android.webkit.WebView;

import stub.StubAds;

public class NativeResponse {
    public enum MaterialType {
        NORMAL, HTML
    }

    private final String placeId;
    private final BaiduNative.BaiduNativeNetworkListener listener;

    NativeResponse(String placeId, BaiduNative.BaiduNativeNetworkListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    public String getTitle() {
        return "Baidu ad " + placeId;
    }

    public String getDesc() {
        return "Baidu " + placeId;
    }

    public String getBrandName() {
        return "Baidu";
    }

    public String getImageUrl() {
        return StubAds.imageUrl("baidu", placeId, 1);
    }

    public String getIconUrl() {
        return StubAds.imageUrl("baidu", placeId, 0);
    }

    public String getBaiduLogoUrl() {
        return StubAds.imageUrl("baidu", "logo", 0);
    }

    /** Only an HTML ad has one; these plain ads are not HTML. */
    public WebView getWebView() {
        return null;
    }

    public boolean isDownloadApp() {
        return false;
    }

    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
        if (listener instanceof BaiduNative.VideoCacheListener) {
            ((BaiduNative.VideoCacheListener) listener).onAdClick();
        }
    }
}
