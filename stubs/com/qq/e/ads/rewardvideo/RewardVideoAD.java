/*
 * Stand-in for the GDT (Tencent) ad SDK, com.qq.e: its reward video. loadAD answers onADLoad and
 * onVideoCached (or onError for a blank posId); showAD puts a plain ad in a dialog and reports the
 * video played and the reward; closing it answers onADClose.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.comm.util.AdError;

import stub.StubAds;

public class RewardVideoAD {
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StubAds.answer(posId, () -> listener.onError(new AdError(1, "posId is blank")), () -> {
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** On the SystemClock.elapsedRealtime clock. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        View ad = StubAds.adView(context, "GDT", 0xFF1565C0, 0, 0);
        ad.setOnClickListener(v -> listener.onADClick());
        StubAds.showDialog(ad, () -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward();
        }, listener::onADClose);
    }
}
