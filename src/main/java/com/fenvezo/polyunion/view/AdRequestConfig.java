/*
 * Holds the options for one ad request: sizes in dp and pixels, ad count, slot id, package
 * override, video, download and countdown behaviour, templates, the fallback switch and the
 * timeout. The constructor is private, so the nested Builder is the only way to create one; each
 * setter writes straight into the single instance that build() returns. Fields keep their defaults
 * when no setter is called, for example a 5000 ms timeout, fallback to other sources switched on,
 * one requested ad and an empty slot id. The timeout, fallback and template getters are
 * package-private and are read by NativeAd and other code in this package.
 */
package com.fenvezo.polyunion.view;

import com.fenvezo.polyunion.bean.AdTemplate;
import com.fenvezo.polyunion.builder.AdRequestConfigBuilder;
import com.fenvezo.polyunion.util.NativeInterstialAdType;

import java.util.ArrayList;

public class AdRequestConfig {

    private AdRequestConfig(){};

    public static class Builder extends AdRequestConfigBuilder {

        /**
         * The builder owns one config from the start, so build() returns this same object every
         * time, and setters called after build() still change the config already handed out.
         */
        private AdRequestConfig config = new AdRequestConfig();
        @Override
        public Builder requestCount(int requestCount){
            config.requestCount = requestCount;
            return this;
        }

        @Override
        public Builder widthDp ( int width ) {
            config.widthDp = width;
            return this;
        }

        @Override
        public Builder heightDp ( int height ) {
            config.heightDp = height;
            return this;
        }


        @Override
        public AdRequestConfigBuilder widthPX(int widthPX){
            config.widthPX = widthPX;
            return this;
        }

        @Override
        public AdRequestConfigBuilder heightPX(int heightPX){
            config.heightPX = heightPX;
            return this;
        }

        @Override
        public Builder isVideoAutoPlay(boolean isVideoAutoPlay){
            config.videoAutoPlay = isVideoAutoPlay;
            return this;
        }

        @Override
        public Builder adTemplate(AdTemplate adTemplate){
            // The list stays null until the first template is added; each call appends, duplicates
            // included, so getAdTemplates returns null when no template was given.
            if(config.adTemplates == null){
                config.adTemplates = new ArrayList<AdTemplate>();
            }
            config.adTemplates.add(adTemplate);
            return this;
        }

        @Override
        public Builder slotId(String slotId){
            config.slotId = slotId;
            return this;
        }

        @Override
        public Builder otaRealPkg(String realPkg) {
            config.realPkg = realPkg;
            return this;
        }
        
        @Override
        public Builder tryOtherSources(boolean tryOtherSources) {
        	config.tryOtherSources = tryOtherSources;
        	return this;
        }
        
        @Override
        public Builder requestTimeOutMillis(long requestTimeOutMillis) {
        	config.requestTimeOutMillis = requestTimeOutMillis;
        	return this;
        }
        
        @Override
        public AdRequestConfigBuilder isVideoVoiceOn(boolean videoVoiceOn){
            config.videoVoiceOn = videoVoiceOn;
            return this;
        }

        @Override
        public AdRequestConfigBuilder showConfirmDownloadNoWifi(boolean showConfirmDownloadNoWifi){
            config.showConfirmDownloadNoWifi = showConfirmDownloadNoWifi;
            return this;
        }

        @Override
        public AdRequestConfigBuilder setFloatWindow(boolean floatWindow){
            config.floatWindow = floatWindow;
            return this;
        }

        @Override
        public AdRequestConfigBuilder setShowCountdown(boolean showCountdown){
            config.showCountdown = showCountdown;
            return this;
        }

        @Override
        public AdRequestConfigBuilder setCountdownTime(int countdownTime){
            config.countdownTime = countdownTime;
            return this;
        }


        @Override
        public AdRequestConfigBuilder setNativeInterstialAdShowType(NativeInterstialAdType nativeInterstialAdShowType){
            // Only the enum's int value is kept; passing null throws a NullPointerException here.
            config.nativeInterstialAdShowType = nativeInterstialAdShowType.getValue();
            return this;
        }

        @Override
        public AdRequestConfig build(){
            return config;
        }
    }

    public boolean isFloatWindow() {
        return floatWindow;
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public int getNativeInterstialAdShowType() {
        return nativeInterstialAdShowType;
    }

    public boolean isShowConfirmDownloadNoWifi() {
        return showConfirmDownloadNoWifi;
    }

    boolean videoAutoPlay;//是否自动播放视频
    boolean videoVoiceOn = false;//是否开启声音
    /**
     * Defaults to true, unlike videoVoiceOn, floatWindow and showCountdown, which default to
     * false.
     */
    boolean showConfirmDownloadNoWifi = true;
    boolean floatWindow = false; //是否悬浮展示
    boolean showCountdown = false;
    int countdownTime = 5;
    int nativeInterstialAdShowType = 1;
    int requestCount = 1;

    /** 传入的广告模板列表 */
    ArrayList<AdTemplate> adTemplates;
    /**
     * Both are zero until set; the dp and pixel sizes are independent fields, and nothing here
     * converts one into the other.
     */
    int widthDp, heightDp;
    /**
     * Starts as an empty string, not null, because NativeAd passes getRealPkg() to String.replace
     * when building report URLs, and a null replacement would throw there.
     */
    String realPkg = "";
    String slotId = "";
    boolean tryOtherSources = true;
    /**
     * NativeAd copies this value once in its constructor, so changing it afterwards does not
     * affect an existing NativeAd.
     */
    long requestTimeOutMillis = 5000; 		//默认5s检查超时

    int heightPX;
    int widthPX;

    public int getmWidthDp() {
        return widthDp;
    }

    public int getmHeightDp() {
        return heightDp;
    }

    public int getmWidthPX() {
        return widthPX;
    }

    public int getmHeightPX() {
        return heightPX;
    }

    public boolean isVideoAutoPlay() {
        return videoAutoPlay;
    }

    public boolean isVideoVoiceOn() {
        return videoVoiceOn;
    }

    /**
     * Package-private: NativeAd reads these two values to set its own timeout and to decide
     * whether to fall back to another source.
     */
    long getRequestTimeOutMillis() {
        return requestTimeOutMillis;
    }

    boolean isTryOtherSources() {
        return tryOtherSources;
    }

    ArrayList<AdTemplate> getAdTemplates(){ return adTemplates;}

    public String getRealPkg() {
        return realPkg;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getRequestCount() {
        return requestCount;
    }
}
