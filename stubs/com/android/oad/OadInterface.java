/*
 * Stand-in for the OAD ad SDK (com.android.oad): one splash ad. getModelView gives a plain ad and
 * answers onAdShowing; a click on it answers onAdClicked with a detail view; onAdActivityStop
 * answers onDismiss.
 */
package com.android.oad;

import android.content.Context;
import android.view.View;

import stub.StubAds;

public class OadInterface {
    private final Context context;
    private final AdCallback callback;

    OadInterface(Context context, AdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public View getModelView(String pkgName) {
        View ad = StubAds.adView(context, "OAD", 0xFF6A1B9A, 0, 0);
        ad.setOnClickListener(v -> callback.onAdClicked(new AdDetailView(v.getContext())));
        StubAds.post(callback::onAdShowing);
        return ad;
    }

    public long getModelShowingTimeMs(String pkgName) {
        return 5000;
    }

    public void onAdActivityStop(String pkgName) {
        callback.onDismiss();
    }
}
