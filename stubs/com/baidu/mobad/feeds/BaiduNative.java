/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds): native ads. makeRequest answers with one
 * plain ad, and a video listener then hears the video downloaded (or onNativeFail for a blank
 * placeId); a click on a video ad is told to the video listener.
 */
package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import stub.StubAds;

public class BaiduNative {
    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> ads);
    }

    public interface VideoCacheListener extends BaiduNativeNetworkListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onAdClick();

        void onLpClosed();
    }

    private final String placeId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        StubAds.answer(placeId, () -> listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED), () -> {
            listener.onNativeLoad(Collections.singletonList(new NativeResponse(placeId, listener)));
            if (listener instanceof VideoCacheListener) {
                ((VideoCacheListener) listener).onVideoDownloadSuccess();
            }
        });
    }

    public void destroy() {
    }
}
