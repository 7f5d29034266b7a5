/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads): its interstitial. loadAd answers onAdReady (or
 * onAdFailed for a blank placeId); showAd puts a plain ad in a dialog, and closing it answers
 * onAdDismissed.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import stub.StubAds;

public class InterstitialAd {
    private final String placeId;
    private InterstitialAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public InterstitialAd(Context context, String placeId) {
        this.placeId = placeId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubAds.answer(placeId, () -> listener.onAdFailed("placeId is blank"), () -> {
            ready = true;
            listener.onAdReady();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        View ad = StubAds.adView(activity, "Baidu", 0xFFC62828, 0, 0);
        ad.setOnClickListener(v -> listener.onAdClick(this));
        dialog = StubAds.showDialog(ad, listener::onAdPresent, listener::onAdDismissed);
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
