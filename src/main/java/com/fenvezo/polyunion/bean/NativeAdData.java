package com.fenvezo.polyunion.bean;

import android.graphics.Bitmap;
import android.view.View;

import com.fenvezo.polyunion.view.NativeAdsResponse;

/**
 * Built from one of two constructors: either separate fields (title, images and so on) or a
 * ready-made View. Fields the chosen constructor does not set keep their defaults.
 */
public class NativeAdData {
    public View getAdView() {
        return adView;
    }

    public String getLabel() {
        return label;
    }

    /**
     * This is set only by the View-based constructor, so it is null for field-based ads.
     */
    private View adView;

    String title = "";
    String description = "";
    int adType;

    String buttonText = "";
    Bitmap icon = null;
    String brandName = "";
    Bitmap image = null;
    boolean hasVideo = false;
    NativeAdsResponse response;
    int index;
    String label = "";

    public NativeAdData(NativeAdsResponse ad, String title, String description, int adType, String buttonText, String brandName, Bitmap icon,
                        Bitmap image, boolean hasVideo, int index,String label) {
        response = ad;
        this.title = title;
        this.description = description;
        this.adType = adType;
        this.buttonText = buttonText;
        this.brandName = brandName;
        this.icon = icon;
        this.image = image;
        this.hasVideo = hasVideo;
        this.index = index;
        this.label=label;
    }

    /**
     * Here title, description and buttonText stay "", icon and image stay null, and adType stays
     * 0.
     */
    public NativeAdData(NativeAdsResponse ad, View adView, boolean hasVideo, int index,String label) {
        response = ad;
        this.adView = adView;
        this.hasVideo = hasVideo;
        this.index = index;
        this.label=label;
    }

    public NativeAdsResponse getResponse() {
        return this.response;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVideo() {
        return hasVideo;
    }

    public Bitmap getImage() {
        return image;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAdTypeValue() {
        return adType;
    }
}
