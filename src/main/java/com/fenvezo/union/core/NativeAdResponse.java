/*
 * One native image/text ad backed by its JSON object. The getters read the JSON on every call,
 * with missing keys giving "" or false. An impression records the time and reports the ad's
 * impression URLs. A click then reports the view's size and the time from creation to impression.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.view.View;

import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.Logger;

import org.json.JSONObject;

/** One native image/text ad handed to a NativeAdsListener. */
public class NativeAdResponse {
    /**
     * The application context is kept rather than the given one.
     */
    private final Context appContext;
    private final JSONObject ad;
    private final AdsResponseHelper helper;
    private final long createTime = System.currentTimeMillis();
    private long impressionTime;

    public NativeAdResponse(Context context, JSONObject ad) {
        this.appContext = context.getApplicationContext();
        this.ad = ad;
        this.helper = new AdsResponseHelper(ad);
    }

    public String getImgUrl() {
        return ad.optString("img_url");
    }

    public String getTitle() {
        return ad.optString("title");
    }

    public boolean isAppAd() {
        return ad.optBoolean("app_ad");
    }

    public void setAdImpression(View view) {
        impressionTime = System.currentTimeMillis();
        helper.reportImpression(appContext);
    }

    public void setAdClick(View view) {
        try {
            // Touch coordinates and touch time are sent as 0. For show time, a response created at
            // 1000 ms and shown at 3500 ms gives 2500; without a prior impression, impressionTime
            // is 0 and the value is negative.
            ClickInfo clickInfo = new ClickInfo(0, 0, 0, 0, view.getWidth(), view.getHeight(), 0, impressionTime - createTime);
            AdHttpUtils.handleAdClick(view.getContext(), helper.getClickData(), clickInfo, "");
        } catch (Exception e) {
            // A failing click report is logged, not thrown to the caller.
            Logger.logException(e);
        }
    }
}
