/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads): its splash ad. Built, it puts a plain ad in the
 * container (or reports onAdFailed for a blank placeId) and dismisses it after five seconds, unless
 * destroyed first.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import stub.StubAds;

public class SplashAd {
    private final Runnable dismiss;
    private View ad;

    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String placeId, boolean canClick) {
        dismiss = listener::onAdDismissed;
        StubAds.answer(placeId, () -> listener.onAdFailed("placeId is blank"), () -> {
            ad = StubAds.adView(context, "Baidu", 0xFFC62828, 0, 0);
            ad.setOnClickListener(v -> listener.onAdClick());
            container.addView(ad);
            listener.onAdPresent();
            ad.postDelayed(dismiss, 5000);
        });
    }

    public void destroy() {
        if (ad != null) {
            ad.removeCallbacks(dismiss);
        }
    }
}
