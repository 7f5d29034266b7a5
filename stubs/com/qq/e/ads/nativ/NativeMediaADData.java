/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: one plain native video ad (pattern type 2) whose exposure and click go to its loader's listener. */
package com.qq.e.ads.nativ;

import android.view.View;

public class NativeMediaADData extends NativeADDataRef {
    private final NativeMediaAD.NativeMediaADListener listener;

    NativeMediaADData(String posId, int index, NativeMediaAD.NativeMediaADListener listener) {
        super(posId, index, 2);
        this.listener = listener;
    }

    @Override
    public void onExposured(View view) {
        listener.onADExposure(this);
    }

    @Override
    public void onClicked(View view) {
        listener.onADClicked(this);
    }
}
