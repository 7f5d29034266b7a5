/*
 * Holds one native ad for display in one of two forms: field data (title, description, interaction
 * type, image and logo bitmaps with their URLs) or a ready-built View. Both forms keep the
 * NativeAdsResponse they came from, the countdown settings and realPkg, and the class only stores
 * and returns these values.
 */
package com.fenvezo.polyunion.bean;

import android.graphics.Bitmap;
import android.view.View;

import com.fenvezo.polyunion.view.NativeAdsResponse;

public class NativeAdData {
    public View getAdView() {
        return adView;
    }

    public String getRealPkg() {
        return realPkg;
    }

    /**
     * Only the View constructor sets this, so ads built from field data return null from
     * getAdView.
     */
    private View adView;

    String title = "";
    String description = "";
    int interactionType;

    String imageUrl = "";
    Bitmap adImage = null;
    String logoUrl = "";
    Bitmap logo = null;
    boolean showCountdown = false;
    NativeAdsResponse response;
    int countdownTime;
    String realPkg = "";

    public NativeAdData(NativeAdsResponse ad, String title, String description, int interactionType, String imageUrl, String logoUrl, Bitmap adImage,
                        Bitmap logo, boolean showCountdown, int countdownTime,String realPkg) {
        response = ad;
        this.title = title;
        this.description = description;
        this.interactionType = interactionType;
        this.imageUrl = imageUrl;
        this.logoUrl = logoUrl;
        // Bitmaps are stored exactly as passed in. A null here means no image or logo is available
        // to show.
        this.adImage = adImage;
        this.logo = logo;
        this.showCountdown = showCountdown;
        this.countdownTime = countdownTime;
        this.realPkg=realPkg;
    }

    /**
     * Here title, description and imageUrl stay "", adImage and logo stay null, and interactionType
     * stays 0.
     */
    public NativeAdData(NativeAdsResponse ad, View adView, boolean showCountdown, int countdownTime,String realPkg) {
        response = ad;
        this.adView = adView;
        this.showCountdown = showCountdown;
        this.countdownTime = countdownTime;
        this.realPkg=realPkg;
    }

    public NativeAdsResponse getResponse() {
        return this.response;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public Bitmap getAdImage() {
        return adImage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getInteractionType() {
        return interactionType;
    }
}
