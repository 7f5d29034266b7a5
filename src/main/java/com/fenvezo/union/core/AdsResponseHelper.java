/*
 * Wraps one ad's JSON for impression reporting and click handling.
 */
package com.fenvezo.union.core;

import android.content.Context;

import com.fenvezo.union.util.AdHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** One ad of the server's answer: its impression reports and its click data. */
public class AdsResponseHelper {
    private final JSONObject ad;

    public AdsResponseHelper(JSONObject ad) {
        this.ad = ad;
    }

    /**
     * Sends each imp_urls entry after buildMonitorUrl fills it in; a missing array sends nothing.
     */
    public void reportImpression(Context context) {
        JSONArray urls = ad.optJSONArray("imp_urls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            AdHttpUtils.sendRequest(context, AdHttpUtils.buildMonitorUrl(context, urls.optString(i)), false);
        }
    }

    /**
     * Returns the same object the helper was built with, so changes are seen by both.
     */
    public JSONObject getClickData() {
        return ad;
    }
}
