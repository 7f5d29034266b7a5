package com.fenvezo.polyunion.bean;

/** A layout an ad may come in (AdConfig.NATIVEAD_IMG_TYPE_* or SOUGOU_SPLASH_*) and its size in px. */
public class AdTemplate {
    private final int adTemplate;
    private final int width;
    private final int height;

    public AdTemplate(int adTemplate, int width, int height) {
        this.adTemplate = adTemplate;
        this.width = width;
        this.height = height;
    }

    public int getAdTemplate() {
        return adTemplate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
