/*
 * Requests video feed ads for one slot from the ad SDK named by the slot's platform. It wraps each
 * returned ad in a NativeVideoResponse and hands the list to the owning NativeVideoAd's listener.
 * The constructor checks the slot, stores its inputs and dispatches at once. Baidu and GDT each
 * get an anonymous SDK listener. When an SDK reports no ads, the loader calls
 * videoAd.requestOtherSDK so the owner can try another source. The responses list is built on load
 * and shared with later SDK callbacks, which route video-loaded, show, click and error events to
 * the matching response's own listener.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 内部类，用于分发具体的视频类信息流广告加载类
 */

class NativeVideoLoader {

    Context context;
    private NativeVideoAd videoAd;
    Handler handler = new Handler(Looper.getMainLooper());
    private AdReportInfo adSlot;
    String adSlotId;
    private String sdkName;
    /**
     * Null until an SDK load callback builds it, and every event callback checks for null first,
     * so events arriving before a load are dropped. A later load replaces the whole list.
     */
    private ArrayList<NativeVideoResponse> responses;
    /**
     * Passed into every request, show and click report sent through adSlot.
     */
    String realPkg = "";

    private int width;
    private int height;

    private NativeMediaAD mediaAd;

    public NativeVideoLoader(Context context, NativeVideoAd videoAd, AdReportInfo adSlot, int width, int height, String realPkg) {
        // A blank or missing pos id counts as a missing slot id. The listener gets
        // onAdFailed, no fields are set, and no SDK request is dispatched.
        if (adSlot.getPosId() == null || "".equals(adSlot.getPosId().trim())) {
            videoAd.getListener().onAdFailed("adslotid is null");
            return;
        }
        this.realPkg = realPkg;
        this.adSlot = adSlot;
        this.context = context;
        this.videoAd = videoAd;
        sdkName = adSlot.getPlatform();
        adSlotId = adSlot.getPosId();
        this.width = width;
        this.height = height;
        // Dispatch runs last, so adSlot, realPkg, width and height are already set when SDK
        // callbacks fire.
        this.dispatchLoad();
    }

    /**
     * 按SDK类型分发广告请求
     */
    private void dispatchLoad() {
        // Only "baidu" and "gdt" issue a request; the "toutiao" case and any other name fall
        // through without one.
        switch (sdkName) {
            case "baidu":
                this.loadBaiduAd();
                break;
            case "gdt":
                this.loadGdtAd();
                break;
            case "toutiao":
                break;
        }

    }

    /**
     * 百度请求具体 广告
     */
    private void loadBaiduAd() {

        // Baidu's cache listener callbacks carry no ad reference. Download success, download
        // failure and click are therefore fanned out to every response whose wrapped object is a
        // Baidu NativeResponse.
        BaiduNative.VideoCacheListener videoListener = new BaiduNative.VideoCacheListener() {
            @Override
            public void onVideoDownloadSuccess() {
                if (responses != null) {
                    //通过responses获取原始对象在回调时间时通知
                    for (int i = 0; i < responses.size(); i++) {
                        NativeVideoResponse response = responses.get(i);
                        if (response.getRealSDKResponse() instanceof NativeResponse) {
                            response.getResponseListener().onVideoLoaded();
                        }
                    }
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                if (responses != null) {
                    //通过responses获取原始对象在回调时间时通知
                    for (int i = 0; i < responses.size(); i++) {
                        NativeVideoResponse response = responses.get(i);
                        if (response.getRealSDKResponse() instanceof NativeResponse) {
                            response.getResponseListener().onError("Baidu NativeVideoAd onVideoDownloadFailed");
                        }
                    }
                }
            }

            // Unlike the GDT click path, no click report is sent here.
            @Override
            public void onAdClick() {
                if (responses != null) {
                    //通过responses获取原始对象在回调时间时通知
                    for (int i = 0; i < responses.size(); i++) {
                        NativeVideoResponse response = responses.get(i);
                        if (response.getRealSDKResponse() instanceof NativeResponse) {
                            response.getResponseListener().onAdClick();
                        }
                    }
                }
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // A null list counts as no fill and goes to the owner's fallback with no request
                // report. An empty list instead reaches onAdReady as an empty list.
                if (list == null) {
                    videoAd.requestOtherSDK("Baidu NativeVideoAd onADLoaded null");
                    return;
                }
                AdLog.printInfoLog("Baidu NativeVideoAd return ads,size: " + list.size());
                responses = new ArrayList<>();

                // Null entries are skipped, and each kept ad sends its own success report. For
                // example, a list of three with one null yields two reports and two responses.
                for (int i = 0; i < list.size(); i++) {
                    NativeResponse baiduNativeResponse = list.get(i);
                    if (baiduNativeResponse != null) {
                        adSlot.reportRequestAsync(context, true, realPkg, "");
                        NativeVideoResponse response = new NativeVideoResponse(context, baiduNativeResponse, adSlot);
                        // Interaction type is 2 for ads that download an app and 1 otherwise; the
                        // GDT path uses the same mapping through isAPP.
                        response.setInteractionType(baiduNativeResponse.isDownloadApp() ? 2 : 1);
                        response.setDesc(baiduNativeResponse.getDesc());
                        response.setTitle(baiduNativeResponse.getTitle());
                        response.setImageUrl(baiduNativeResponse.getImageUrl());
                        response.setIconUrl(baiduNativeResponse.getIconUrl());
                        response.setSdkType(AdConfig.SDK_SOURCE_BAIDU);
                        responses.add(response);
                    }
                }
                videoAd.getListener().onAdReady(responses);
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                // The error code's text is used both as the fallback reason and in the failure
                // report.
                videoAd.requestOtherSDK("onNativeFail: " + nativeErrorCode.toString());
                adSlot.reportRequestAsync(context, false, realPkg, "onNativeFail: " + nativeErrorCode.toString());
            }

            @Override
            public void onLpClosed() {

            }
        };

        // The request is sized from the width and height given to the constructor.
        BaiduNative baiduNative = new BaiduNative(context, adSlot.getPosId(), videoListener);
        RequestParameters requestParameters = new RequestParameters.Builder().setWidth(width).setHeight(height).downloadAppConfirmPolicy(1).build();
        baiduNative.makeRequest(requestParameters);
    }


    /**
     * GDT请求广告
     */
    private void loadGdtAd() {
        NativeMediaAD.NativeMediaADListener listener = new NativeMediaAD.NativeMediaADListener() {
            @Override
            public void onADLoaded(List<NativeMediaADData> adList) {
                if (adList == null) {
                    videoAd.requestOtherSDK("GDT NativeVideoAd onADLoaded null");
                    return;
                }
                // Only the first ad's pattern type is checked, and 2 is taken as video. Anything
                // else goes to the fallback, with a message pointing at the slot id, before any
                // response is built.
                if (adList.get(0).getAdPatternType() != 2) {
                    videoAd.requestOtherSDK("GDT NativeVideoAd onADLoaded 返回值不是视频类型,请检查广告位id");
                    return;
                }

                AdLog.printInfoLog("GDT NativeVideoAd return ads,size: " + adList.size());
                responses = new ArrayList<>();
                for (int i = 0; i < adList.size(); i++) {
                    NativeMediaADData nativeMediaADData = adList.get(i);
                    if (nativeMediaADData != null) {
                        adSlot.reportRequestAsync(context, true, realPkg, "");
                        NativeVideoResponse response = new NativeVideoResponse(context, nativeMediaADData, adSlot);
                        response.setInteractionType(nativeMediaADData.isAPP() ? 2 : 1);
                        response.setDesc(nativeMediaADData.getDesc());
                        response.setTitle(nativeMediaADData.getTitle());
                        response.setImageUrl(nativeMediaADData.getImgUrl());
                        response.setIconUrl(nativeMediaADData.getIconUrl());
                        // Builds the image array. If imgUrl is "a" and imgList is [b, c], the
                        // array is [a, b, c]. If imgUrl is blank, imageUrl becomes b and the array
                        // is [b, c].
                        List<String> imageUrls = nativeMediaADData.getImgList();
                        if(imageUrls != null && imageUrls.size() > 0){
                            JSONArray imags = new JSONArray();
                            if(AdUtil.isNotBlank(nativeMediaADData.getImgUrl())){
                                imags.put(nativeMediaADData.getImgUrl());
                            }else{
                                response.setImageUrl(imageUrls.get(0));
                            }
                            for (int j = 0; j < imageUrls.size(); j++) {
                                imags.put(imageUrls.get(j));
                            }
                            response.setImageUrls(imags);
                        }
                        response.setSdkType(AdConfig.SDK_SOURCE_GDT);
                        responses.add(response);
                    }
                }
                // Called with every non-null ad, even when the batch was trimmed by null entries.
                videoAd.getListener().onAdReady(responses);
            }

            @Override
            public void onADStatusChanged(NativeMediaADData nativeMediaADData) {
                AdLog.printInfoLog("GDT NativeVideoAd onADStatusChanged: " + nativeMediaADData);
            }

            @Override
            public void onADError(NativeMediaADData nativeMediaADData, AdError adError) {
                AdLog.printInfoLog("GDT NativeVideoAd onAdError: error_code: " + adError.getErrorCode() + " error_msg: " + adError.getErrorMsg());
                // GDT callbacks name the ad they concern. Each handler finds the response whose
                // wrapped SDK object equals that ad and notifies only it, stopping at the first
                // match. An ad not in the list is ignored.
                if (responses != null) {
                    for (int i = 0; i < responses.size(); i++) {
                        NativeVideoResponse nativeVideoResponse = responses.get(i);
                        Object o = nativeVideoResponse.getRealSDKResponse();
                        if(o != null && o instanceof NativeMediaADData){
                            if (o.equals(nativeMediaADData)){
                                nativeVideoResponse.getResponseListener().onError("GDT NativeVideoAd onADError-----error_code: " + adError.getErrorCode() + " error_msg: " + adError.getErrorMsg());
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onADVideoLoaded(NativeMediaADData nativeMediaADData) {
                if (responses != null) {
                    for (int i = 0; i < responses.size(); i++) {
                        NativeVideoResponse nativeVideoResponse = responses.get(i);
                        Object o = nativeVideoResponse.getRealSDKResponse();
                        if(o != null && o instanceof NativeMediaADData){
                            if (o.equals(nativeMediaADData)){
                                nativeVideoResponse.getResponseListener().onVideoLoaded();
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onADExposure(NativeMediaADData nativeMediaADData) {
                if (responses != null) {
                    for (int i = 0; i < responses.size(); i++) {
                        NativeVideoResponse nativeVideoResponse = responses.get(i);
                        Object nativeMedia = nativeVideoResponse.getRealSDKResponse();
                        if(nativeMedia != null && nativeMedia instanceof NativeMediaADData){
                            if (nativeMedia.equals(nativeMediaADData)){
                                nativeVideoResponse.getResponseListener().onAdShow();
                                // The show report is sent at exposure, after the response
                                // listener's onAdShow.
                                adSlot.reportShowAsync(context, realPkg);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onADClicked(NativeMediaADData nativeMediaADData) {
                if (responses != null) {
                    for (int i = 0; i < responses.size(); i++) {
                        NativeVideoResponse nativeVideoResponse = responses.get(i);
                        Object nativeMedia = nativeVideoResponse.getRealSDKResponse();
                        if(nativeMedia != null && nativeMedia instanceof NativeMediaADData){
                            if (nativeMedia.equals(nativeMediaADData)){
                                nativeVideoResponse.getResponseListener().onAdClick();
                                // The click report follows the response listener's onAdClick,
                                // mirroring the exposure path.
                                adSlot.reportClickAsync(context, realPkg);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // No fill triggers the owner's fallback first, then the failure report with code
                // and message joined.
                videoAd.requestOtherSDK("onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
                adSlot.reportRequestAsync(context, false, realPkg, "onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
            }
        };

        // The GDT constructor takes the app id as well as the pos id; loadAD(1) asks for a single
        // ad.
        mediaAd = new NativeMediaAD(context, adSlot.getAppId(), adSlot.getPosId(), listener);
        mediaAd.loadAD(1);
    }

    public void release(){
    }
}
