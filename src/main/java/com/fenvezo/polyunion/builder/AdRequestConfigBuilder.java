/*
 * Declares a fluent builder for AdRequestConfig. Each setter returns a builder so calls can be
 * chained, and build() turns the collected values into the config. Subclasses decide defaults,
 * validation and how the dp and px sizes combine.
 */
package com.fenvezo.polyunion.builder;

import com.fenvezo.polyunion.bean.AdTemplate;
import com.fenvezo.polyunion.util.NativeInterstialAdType;
import com.fenvezo.polyunion.view.AdRequestConfig;

public abstract class AdRequestConfigBuilder {
    /**
     * Returning the abstract type lets callers chain setters in any order before the single
     * build() call.
     */
    public abstract AdRequestConfigBuilder slotId(String id);

    public abstract AdRequestConfigBuilder setShowCountdown(boolean isShowCountdown);

    public abstract AdRequestConfigBuilder widthDp(int dp);

    public abstract AdRequestConfigBuilder heightDp(int dp);

    public abstract AdRequestConfigBuilder widthPX(int px);

    public abstract AdRequestConfigBuilder heightPX(int px);

    public abstract AdRequestConfigBuilder adTemplate(AdTemplate type);

    public abstract AdRequestConfigBuilder showConfirmDownloadNoWifi(boolean isShow);

    public abstract AdRequestConfigBuilder isVideoVoiceOn(boolean isVoiceOn);

    public abstract AdRequestConfigBuilder isVideoAutoPlay(boolean isAutoPlay);

    public abstract AdRequestConfigBuilder setCountdownTime(int ms);

    public abstract AdRequestConfigBuilder otaRealPkg(String realPkg);

    public abstract AdRequestConfigBuilder tryOtherSources(boolean tryOtherSources);

    public abstract AdRequestConfigBuilder requestTimeOutMillis(long requestTimeOutMillis);

    public abstract AdRequestConfigBuilder requestCount(int requestCount);

    public abstract AdRequestConfigBuilder setFloatWindow(boolean showFloatWindow);

    public abstract AdRequestConfigBuilder setNativeInterstialAdShowType(NativeInterstialAdType nativeInterstialAdType);

    public abstract AdRequestConfig build();
}
