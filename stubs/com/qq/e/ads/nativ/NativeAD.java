/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: native ads; loadAD answers with the count asked (or onNoAD for a blank posId). */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import stub.StubAds;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADError(NativeADDataRef ad, AdError error);

        void onADStatusChanged(NativeADDataRef ad);
    }

    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's ads open no page. */
    public void setBrowserType(BrowserType browserType) {
    }

    public void loadAD(int count) {
        StubAds.answer(posId, () -> listener.onNoAD(new AdError(1, "posId is blank")), () -> {
            List<NativeADDataRef> ads = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                ads.add(new NativeADDataRef(posId, i, 1));
            }
            listener.onADLoaded(ads);
        });
    }
}
