/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk): one plain template ad. Setting its listener
 * answers onAdShow; a click on its view answers onAdClicked.
 */
package com.kwad.sdk.export.i;

import android.content.Context;
import android.view.View;

import stub.StubAds;

public class KsFeedAd {
    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }

    private AdInteractionListener listener;
    private View view;

    KsFeedAd() {
    }

    /** The plain ad plays no sound. */
    public void setVideoSoundEnable(boolean enable) {
    }

    public View getFeedView(Context context) {
        if (view == null) {
            view = StubAds.adView(context, "Kuaishou", 0xFF2E7D32, 0, 0);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked();
                }
            });
        }
        return view;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        StubAds.post(listener::onAdShow);
    }
}
