/* Stand-in for the Bytedance openadsdk (com.bytedance.sdk.openadsdk); no ad network is reached. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import stub.StubAds;

/**
 * A plain native ad whose title, text and image URLs come from the code id and its place in the
 * batch. The images are asked of the local stand-in ad server's /img/ path.
 */
public class TTFeedAd implements TTNativeAd {
    private final View view;
    private final String codeId;
    private final int number;

    TTFeedAd(Context context, AdSlot slot, int index) {
        view = TTAdNative.adView(context, slot.imageWidth, slot.imageHeight);
        codeId = slot.codeId;
        number = index + 1;
    }

    public String getTitle() {
        return "Bytedance ad " + codeId + "_" + number;
    }

    public String getDescription() {
        return "Bytedance ad " + codeId + "_" + number + " description";
    }

    public String getSource() {
        return "Bytedance";
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(StubAds.imageUrl("bytedance", codeId, number)));
    }

    public TTImage getIcon() {
        return new TTImage(StubAds.imageUrl("bytedance", codeId, 0));
    }

    /** A plain ad that links nowhere: neither a download (4) nor a call (5). */
    public int getInteractionType() {
        return 0;
    }

    /** A still image, not a video (5). */
    public int getImageMode() {
        return 0;
    }

    /** The ad's plain view, at the image size asked (px). */
    public View getAdView() {
        return view;
    }

    /** Nothing is downloaded. */
    public void setActivityForDownloadApp(Activity activity) {
    }

    /** Reports the showing now, then a click on a click view or a creative view. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(clicked -> listener.onAdClicked(clicked, this));
        }
        for (View v : creativeViews) {
            v.setOnClickListener(clicked -> listener.onAdCreativeClick(clicked, this));
        }
        StubAds.post(() -> listener.onAdShow(this));
    }
}
