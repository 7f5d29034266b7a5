/*
 * Callbacks for a native interstitial from readiness through show, click and dismissal, with
 * separate failure and error reports.
 */
package com.fenvezo.polyunion.listener;

public interface NativeInterstialAdListener {
    void onAdReady();

    void onAdFailed(String reason);

    void onError(String message);

    void onAdClick(String info);

    void onAdShow();

    void onAdDismissed();
}
