/* Stand-in for the Sogou feed ads SDK (com.sogou.feedads): one plain ad, its texts and image URLs made from the mid (slot id). */
package com.sogou.feedads.api;

import android.content.Context;

import stub.StubAds;

public class AdData {
    private final String mid;
    private final int index;
    private final int templateId;

    AdData(String mid, int index, int templateId) {
        this.mid = mid;
        this.index = index;
        this.templateId = templateId;
    }

    public String getTitle() {
        return "Sogou ad " + mid + " #" + index;
    }

    public String getClient() {
        return "Sogou " + mid;
    }

    public String[] getImglist() {
        return new String[]{StubAds.imageUrl("sogou", mid, index)};
    }

    public int getTemplateid() {
        return templateId;
    }

    public void onAdImpression(Context context) {
    }

    public void onAdClick(Context context) {
    }
}
