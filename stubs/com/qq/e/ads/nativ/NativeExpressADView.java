/*
 * Stand-in for the GDT (Tencent) ad SDK, com.qq.e: one template ad's view. render puts a plain ad
 * of the asked size in it and answers onRenderSuccess and onADExposure; a click answers onADClicked.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import stub.StubAds;

public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final NativeADDataRef data;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeADDataRef data, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.data = data;
        this.listener = listener;
    }

    public NativeADDataRef getBoundData() {
        return data;
    }

    public void render() {
        StubAds.post(() -> {
            float density = getResources().getDisplayMetrics().density;
            View ad = StubAds.adView(getContext(), "GDT", 0xFF1565C0, (int) (size.width * density), (int) (size.height * density));
            ad.setOnClickListener(v -> listener.onADClicked(this));
            removeAllViews();
            addView(ad);
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
