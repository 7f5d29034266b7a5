package com.fenvezo.polyunion.view;

import android.content.Context;

import com.baidu.mobad.feeds.NativeResponse;
import com.fenvezo.polyunion.bean.AdReportInfo;
import com.qq.e.ads.nativ.NativeMediaADData;

import org.json.JSONArray;

/** One native video ad from Baidu or GDT, with what the host shows of it and its video events. */
public class NativeVideoResponse {
    /** The video's events, as its SDK reports them. */
    public interface VideoListener {
        void onVideoLoaded();

        void onError(String message);

        void onAdClick();

        void onAdShow();
    }

    private final Object sdkResponse;
    private VideoListener listener;
    private int interactionType = 1;
    private int sdkType;
    private String title;
    private String desc;
    private String imageUrl;
    private String iconUrl;
    private JSONArray imageUrls = new JSONArray();

    NativeVideoResponse(Context context, NativeResponse response, AdReportInfo channel) {
        this.sdkResponse = response;
    }

    NativeVideoResponse(Context context, NativeMediaADData response, AdReportInfo channel) {
        this.sdkResponse = response;
    }

    /**
     * The source SDK's ad (Baidu's NativeResponse for sdk type 32, GDT's NativeMediaADData for 34):
     * the host shows it and hands its exposure and click to it as that SDK takes them.
     */
    public Object getRealSDKResponse() {
        return sdkResponse;
    }

    public void setResponseListener(VideoListener listener) {
        this.listener = listener;
    }

    /** The host's listener, or one that drops the events. */
    VideoListener getResponseListener() {
        return listener != null ? listener : new VideoListener() {
            @Override
            public void onVideoLoaded() {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdShow() {
            }
        };
    }

    public int getInteractionType() {
        return interactionType;
    }

    void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    /** 32 Baidu, 34 GDT. */
    public int getSdkType() {
        return sdkType;
    }

    void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public JSONArray getImageUrls() {
        return imageUrls;
    }

    void setImageUrls(JSONArray imageUrls) {
        this.imageUrls = imageUrls;
    }
}
