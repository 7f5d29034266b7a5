/*
 * Public handle for one native ad slot. It keeps the slot id, ad type and extra parameter, and
 * builds a NativeAdCore only once a listener is set. setAdSize goes through a static NativeAdCore
 * method keyed by slot id, so it works before any core exists. onDestroyAd destroys the core and
 * drops it.
 */
package com.fenvezo.union;

import android.content.Context;

public final class NativeAds {
    private NativeAdCore adImpl;
    private String adSlotId;
    private Context context;
    private NativeAdsListener listener;
    private int adType = 1;
    String extraParam = "";

    public NativeAds(Context context, String adSlotId, int adType) {
        // An empty string stands for no extra parameter.
        this(context, adSlotId, adType, "");
    }

    public NativeAds(Context context, String adSlotId, int adType, String extraParam) {
        this.context = context;
        this.adSlotId = adSlotId;
        this.adType = adType;
        this.extraParam = extraParam;
    }

    public void setListener(NativeAdsListener nativeAdsListener) {
        this.listener = nativeAdsListener;
        // Each call builds a new core from the current fields and replaces the reference held in
        // adImpl.
        this.adImpl = new NativeAdCore(this.context, this, this.adSlotId, this.listener, this.adType, this.extraParam);
    }

    public void setAdSize(int width, int height) {
        NativeAdCore.setAdSize(this.adSlotId, width, height);
    }

    public void onDestroyAd() {
        NativeAdCore nativeAdCore = this.adImpl;
        // A second call finds adImpl null and does nothing.
        if (nativeAdCore != null) {
            nativeAdCore.onDestroy();
            this.adImpl = null;
        }
    }
}
