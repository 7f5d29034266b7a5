/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads): its reward video. load answers
 * onVideoDownloadSuccess (or onAdFailed for a blank placeId); show puts a plain ad in a dialog and
 * reports the video played to its end; closing it answers onAdClose.
 */
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.view.View;

import stub.StubAds;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playedFraction);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }

    private final Context context;
    private final String placeId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void load() {
        StubAds.answer(placeId, () -> listener.onAdFailed("placeId is blank"), () -> {
            ready = true;
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        View ad = StubAds.adView(context, "Baidu", 0xFFC62828, 0, 0);
        ad.setOnClickListener(v -> listener.onAdClick());
        StubAds.showDialog(ad, () -> {
            listener.onAdShow();
            listener.playCompletion();
        }, () -> listener.onAdClose(1f));
    }

    public void pause() {
    }

    public void resume() {
    }
}
