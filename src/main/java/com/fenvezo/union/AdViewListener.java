/*
 * Callback contract for an ad view's lifecycle, from readiness and display through click, failure,
 * dismissal and skip.
 */
package com.fenvezo.union;

public interface AdViewListener {
    void onAdReady();

    void onAdShow();

    void onAdClick(String message);

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdSwitch();

    void onPlayCompleted();

    void onAdSkip();
}
