/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: one plain native ad, its texts and image URLs made from the posId. */
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.Collections;
import java.util.List;

import stub.StubAds;

/**
 * isAPP is always false, and onExposured and onClicked do nothing here, where the SDK reports
 * exposure and click.
 */
public class NativeADDataRef {
    private final String posId;
    private final int index;
    private final int patternType;

    NativeADDataRef(String posId, int index, int patternType) {
        this.posId = posId;
        this.index = index;
        this.patternType = patternType;
    }

    public String getTitle() {
        return "GDT ad " + posId + " #" + index;
    }

    public String getDesc() {
        return "GDT " + posId;
    }

    public String getImgUrl() {
        return StubAds.imageUrl("gdt", posId, index);
    }

    public List<String> getImgList() {
        return Collections.singletonList(getImgUrl());
    }

    public String getIconUrl() {
        return StubAds.imageUrl("gdt", posId, 0);
    }

    public int getAdPatternType() {
        return patternType;
    }

    public boolean isAPP() {
        return false;
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
