/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads): setAppSid takes the app id, which the plain ads
 * do not need; the banner view shows a plain ad once its listener is set (or reports onAdFailed for
 * a blank placeId).
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

import stub.StubAds;

public class AdView extends FrameLayout {
    private final String placeId;

    public static void setAppSid(Context context, String appSid) {
    }

    public AdView(Context context, String placeId) {
        super(context);
        this.placeId = placeId;
    }

    public void setListener(AdViewListener listener) {
        StubAds.answer(placeId, () -> listener.onAdFailed("placeId is blank"), () -> {
            View ad = StubAds.adView(getContext(), "Baidu", 0xFFC62828, 0, 0);
            ad.setOnClickListener(v -> listener.onAdClick(new JSONObject()));
            addView(ad);
            listener.onAdReady(this);
            listener.onAdShow(new JSONObject());
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
