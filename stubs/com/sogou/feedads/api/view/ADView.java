/*
 * Stand-in for the Sogou feed ads SDK (com.sogou.feedads): what its banner, insert and splash views
 * share. getAd answers onFailed for a blank mid, else shows a plain ad of the template's size; a
 * click on it answers onAdClick.
 */
package com.sogou.feedads.api.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.sogou.feedads.api.AdViewListener;

import stub.StubAds;

public abstract class ADView extends FrameLayout {
    AdViewListener listener;
    private String mid;
    private int width;
    private int height;

    ADView(Context context) {
        super(context);
    }

    /** Set by AdClient: the slot and the ad's size (px). */
    public void setSlot(String mid, int width, int height) {
        this.mid = mid;
        this.width = width;
        this.height = height;
    }

    public ADView setAdViewListener(AdViewListener listener) {
        this.listener = listener;
        return this;
    }

    public void getAd() {
        StubAds.answer(mid, () -> listener.onFailed(new Exception("mid is blank")), () -> {
            View ad = StubAds.adView(getContext(), "Sogou", 0xFFEF6C00, width, height);
            ad.setOnClickListener(v -> listener.onAdClick());
            show(ad);
        });
    }

    /** Shows the ad in this view and answers onSuccess. */
    void show(View ad) {
        removeAllViews();
        addView(ad);
        listener.onSuccess();
    }

    public void _destroy() {
        removeAllViews();
    }
}
