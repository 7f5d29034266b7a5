/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk): one full-screen video. showFullScreenVideoAd
 * puts a plain ad in a dialog and reports the video played; closing it answers onPageDismiss.
 */
package com.kwad.sdk.export.i;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.video.VideoPlayConfig;

import stub.StubAds;

public class KsFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();

        void onPageDismiss();

        void onSkippedVideo();

        void onAdClicked();
    }

    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isAdEnable() {
        return true;
    }

    public void showFullScreenVideoAd(Activity activity, VideoPlayConfig config) {
        View ad = StubAds.adView(activity, "Kuaishou", 0xFF2E7D32, 0, 0);
        ad.setOnClickListener(v -> listener.onAdClicked());
        StubAds.showDialog(ad, () -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
        }, listener::onPageDismiss);
    }
}
