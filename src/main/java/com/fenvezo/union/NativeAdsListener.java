/*
 * Receives a native ad request's result on the main thread: the ads, possibly an empty list, or a
 * failure message.
 */
package com.fenvezo.union;

import com.fenvezo.union.core.NativeAdResponse;

import java.util.ArrayList;

public interface NativeAdsListener {
    void onAdReady(ArrayList<NativeAdResponse> responses);

    void onAdFailed(String reason);
}
