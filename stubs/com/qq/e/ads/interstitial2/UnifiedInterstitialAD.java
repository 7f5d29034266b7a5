/*
 * Stand-in for the GDT (Tencent) ad SDK, com.qq.e: its interstitial. loadAD answers onADReceive (or
 * onNoAD for a blank posId); show puts a plain ad in a dialog, and closing it answers onADClosed.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.e.comm.util.AdError;

import stub.StubAds;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StubAds.answer(posId, () -> listener.onNoAD(new AdError(1, "posId is blank")), () -> listener.onADReceive());
    }

    public void show() {
        View ad = StubAds.adView(activity, "GDT", 0xFF1565C0, 0, 0);
        ad.setOnClickListener(v -> listener.onADClicked());
        dialog = StubAds.showDialog(ad, () -> {
            listener.onADOpened();
            listener.onADExposure();
        }, listener::onADClosed);
    }

    public void showAsPopupWindow() {
        show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        close();
    }
}
