/*
 * Callbacks a host receives as a rewarded video ad loads, shows, is clicked, fails, is skipped,
 * closes or finishes.
 */
package com.fenvezo.union;

public interface RewardVideoListener {
    void onAdReady();

    void onAdShow();

    void onAdClick(String message);

    void onAdFailed(String reason);

    void onAdDismiss();

    void onAdSkip();

    void onPlayCompleted();
}
