/* Stand-in for the Bytedance openadsdk (com.bytedance.sdk.openadsdk); no ad network is reached. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/** A plain splash: on screen it reports onAdShow, a click onAdClicked, and after SHOW_MS onAdTimeOver. */
public class TTSplashAd {
    private static final long SHOW_MS = 3000;
    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context, AdSlot slot) {
        view = TTAdNative.adView(context, slot.imageWidth, slot.imageHeight);
        TTAdNative.onShown(view, () -> {
            if (listener != null) {
                listener.onAdShow(view, getInteractionType());
                view.postDelayed(() -> listener.onAdTimeOver(), SHOW_MS);
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** A plain ad that links nowhere: not a download (4). */
    public int getInteractionType() {
        return 0;
    }

    /** Nothing is downloaded. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
