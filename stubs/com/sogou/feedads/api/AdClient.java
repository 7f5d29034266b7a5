/*
 * Stand-in for the Sogou feed ads SDK (com.sogou.feedads): a client is built from mid (the slot id)
 * and templates (id, width and height in px), and hands out plain ads and the views that show them.
 * A blank mid fails each request.
 */
package com.sogou.feedads.api;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.sogou.feedads.api.view.ADView;
import com.sogou.feedads.api.view.BannerADView;
import com.sogou.feedads.api.view.InsertADView;
import com.sogou.feedads.api.view.SplashADView;

import java.util.ArrayList;
import java.util.List;

import stub.StubAds;

/**
 * Ads are built locally; pid is ignored and init, onTouch, onScrollStateChanged, onScroll and
 * destroy have empty bodies, unlike the SDK, whose init starts it and whose ads come from its
 * servers.
 */
public class AdClient {
    private String mid;
    private final List<int[]> templates = new ArrayList<>();
    private Activity activity;

    public static void init(Context context) {
    }

    public static void onTouch(MotionEvent event) {
    }

    public static void onScrollStateChanged(View view, int state) {
    }

    public static void onScroll() {
    }

    public static void destroy() {
    }

    public static Builder newClient() {
        return new Builder();
    }

    public static class Builder {
        private final AdClient client = new AdClient();

        public Builder pid(String pid) {
            return this;
        }

        public Builder mid(String mid) {
            client.mid = mid;
            return this;
        }

        public Builder addAdTemplate(int id, int width, int height) {
            client.templates.add(new int[]{id, width, height});
            return this;
        }

        public Builder addAdTemplate(int id) {
            return addAdTemplate(id, 0, 0);
        }

        public AdClient create() {
            return client;
        }
    }

    public AdClient with() {
        return this;
    }

    public AdClient with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void getAd(int count, AdMutiRequestListener listener) {
        StubAds.answer(mid, () -> listener.onFail(new Exception("mid is blank")), () -> {
            List<AdData> ads = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                ads.add(new AdData(mid, i, template(i - 1)[0]));
            }
            listener.onComplete(ads);
        });
    }

    public void getAd(AdRequestListener listener) {
        StubAds.answer(mid, () -> listener.onFailed(new Exception("mid is blank")), () -> listener.onSuccess(new AdData(mid, 1, template(0)[0])));
    }

    public BannerADView getBannerADView(Context context) {
        return slot(new BannerADView(context));
    }

    public InsertADView getInsertADView(Context context) {
        return slot(new InsertADView(context));
    }

    /** The SplashADView with this id in the Activity given to with(Activity). */
    public SplashADView getSplashADView(int viewId) {
        return slot((SplashADView) activity.findViewById(viewId));
    }

    private <V extends ADView> V slot(V view) {
        view.setSlot(mid, template(0)[1], template(0)[2]);
        return view;
    }

    private int[] template(int i) {
        return templates.isEmpty() ? new int[3] : templates.get(i % templates.size());
    }
}
