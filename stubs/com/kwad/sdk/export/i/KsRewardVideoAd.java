/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk): one reward video. showRewardVideoAd puts a plain
 * ad in a dialog and reports the video played and the reward; closing it answers onPageDismiss.
 */
package com.kwad.sdk.export.i;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.video.VideoPlayConfig;

import stub.StubAds;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener listener;

    KsRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isAdEnable() {
        return true;
    }

    public void showRewardVideoAd(Activity activity, VideoPlayConfig config) {
        View ad = StubAds.adView(activity, "Kuaishou", 0xFF2E7D32, 0, 0);
        ad.setOnClickListener(v -> listener.onAdClicked());
        StubAds.showDialog(ad, () -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
        }, listener::onPageDismiss);
    }
}
