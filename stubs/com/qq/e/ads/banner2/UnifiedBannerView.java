/*
 * Stand-in for the GDT (Tencent) ad SDK, com.qq.e: its banner view. loadAD shows a plain ad in it
 * (or reports onNoAD for a blank posId) and answers on the main thread.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import stub.StubAds;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's banner shows one ad and does not rotate. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StubAds.answer(posId, () -> listener.onNoAD(new AdError(1, "posId is blank")), () -> {
            View ad = StubAds.adView(getContext(), "GDT", 0xFF1565C0, 0, 0);
            ad.setOnClickListener(v -> listener.onADClicked());
            removeAllViews();
            addView(ad);
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
