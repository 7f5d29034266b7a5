/*
 * Stand-in for the GDT (Tencent) ad SDK, com.qq.e: native video ads; loadAD answers with the count
 * asked, each video then reported loaded (or onNoAD for a blank posId); an ad's exposure and click
 * are reported to the listener.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import stub.StubAds;

public class NativeMediaAD {
    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> ads);

        void onADStatusChanged(NativeMediaADData ad);

        void onADError(NativeMediaADData ad, AdError error);

        void onADVideoLoaded(NativeMediaADData ad);

        void onADExposure(NativeMediaADData ad);

        void onADClicked(NativeMediaADData ad);

        void onNoAD(AdError error);
    }

    private final String posId;
    private final NativeMediaADListener listener;

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        StubAds.answer(posId, () -> listener.onNoAD(new AdError(1, "posId is blank")), () -> {
            List<NativeMediaADData> ads = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                ads.add(new NativeMediaADData(posId, i, listener));
            }
            listener.onADLoaded(ads);
            for (NativeMediaADData ad : ads) {
                listener.onADVideoLoaded(ad);
            }
        });
    }
}
