package com.fenvezo.union;

/** The kinds of ad an AdView shows, with the ad type code its request carries. */
public enum AdSize {
    Banner(20151018),
    NativeBanner(20151031),
    SplashAd(20151019),
    NativeInterstial(20151030),
    VideoAd(20151021);

    private final int value;

    AdSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
