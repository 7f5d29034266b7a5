/*
 * Stand-in for the GDT (Tencent) ad SDK, com.qq.e: its splash ad. fetchAndShowIn puts a plain ad in
 * the container (or reports onNoAD for a blank posId) and dismisses it after five seconds.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import stub.StubAds;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        StubAds.answer(posId, () -> listener.onNoAD(new AdError(1, "posId is blank")), () -> {
            listener.onADLoaded(SystemClock.elapsedRealtime() + 5000);
            View ad = StubAds.adView(activity, "GDT", 0xFF1565C0, 0, 0);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad);
            listener.onADPresent();
            listener.onADExposure();
            ad.postDelayed(listener::onADDismissed, 5000);
        });
    }
}
