/*
 * Callback pair for a native ad request: the ready responses as a list, or a failure reason.
 */
package com.fenvezo.polyunion.listener;

import com.fenvezo.polyunion.view.NativeAdsResponse;

import java.util.ArrayList;

public interface NativeAdsListener {
    void onAdReady(ArrayList<NativeAdsResponse> responses);

    void onAdFailed(String reason);
}
