/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk): one plain native image ad, its texts and image
 * URLs made from the posId. registerViewForInteraction answers onAdShow, and a click on a given
 * view onAdClicked.
 */
package com.kwad.sdk.export.i;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.nativead.KsAppDownloadListener;
import com.kwad.sdk.nativead.KsImage;

import java.util.Collections;
import java.util.List;

import stub.StubAds;

public class KsNativeAd {
    public interface AdInteractionListener {
        void onAdShow(KsNativeAd ad);

        void onAdClicked(View view, KsNativeAd ad);
    }

    private final String posId;
    private final int index;

    KsNativeAd(long posId, int index) {
        this.posId = String.valueOf(posId);
        this.index = index;
    }

    public String getActionDescription() {
        return "Kuaishou ad " + posId + " #" + index;
    }

    public String getAdDescription() {
        return "Kuaishou " + posId;
    }

    public String getAdSource() {
        return "Kuaishou";
    }

    public Bitmap getSdkLogo() {
        return null;
    }

    /** An image ad (the project skips material types 0 and 1). */
    public int getMaterialType() {
        return 2;
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage(StubAds.imageUrl("kuaishou", posId, index)));
    }

    public String getAppIconUrl() {
        return StubAds.imageUrl("kuaishou", posId, 0);
    }

    public String getAppName() {
        return "";
    }

    public String getAppDownloadCountDes() {
        return "";
    }

    public float getAppScore() {
        return 0;
    }

    /** Not an app download (which would be 1). */
    public int getInteractionType() {
        return 2;
    }

    /** Not an app download, so nothing calls it. */
    public void setDownloadListener(KsAppDownloadListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        StubAds.post(() -> listener.onAdShow(this));
    }
}
