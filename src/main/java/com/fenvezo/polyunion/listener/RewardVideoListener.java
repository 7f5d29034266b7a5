/*
 * Callbacks for a reward video from readiness and caching through show and completion, then the
 * reward and the close.
 */
package com.fenvezo.polyunion.listener;

public interface RewardVideoListener {
    void onAdReady();

    void onVideoCached();

    void onAdShow();

    void onAdClick();

    void onAdFailed(String reason);

    void onVideoComplete();

    void onAdReward();

    void onAdClose();
}
