/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: template ads; loadAD answers with the count asked (or onNoAD for a blank posId). */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import stub.StubAds;

/**
 * Ads are made locally with no request, appId is dropped, and both policy setters ignore their
 * argument, unlike the SDK, which fetches ads from its servers and applies the policies.
 */
public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onNoAD(AdError error);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's ads play no video and download nothing. */
    public void setVideoPlayPolicy(int policy) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(int count) {
        StubAds.answer(posId, () -> listener.onNoAD(new AdError(1, "posId is blank")), () -> {
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                views.add(new NativeExpressADView(context, size, new NativeADDataRef(posId, i, 1), listener));
            }
            listener.onADLoaded(views);
        });
    }
}
