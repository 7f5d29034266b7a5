/*
 * Wraps one native ad object from one of several ad SDKs behind a single API, together with
 * display fields (title, description, image URLs, icon bitmap) that package code fills in through
 * setters. Each constructor stores one SDK object plus an sdkName string.
 * registerNativeClickableView, reportClick and render then branch on sdkName or on which field is
 * set to call the matching SDK. Show and click events are reported to the AdReportInfo channel
 * with realPkg and forwarded to the NativeActionListener, and the shown flag keeps show reporting
 * to once per instance. Express ads go through render(), which arms a main-looper timeout that
 * fires onExpressRenderTimeout unless renderDone was set first.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.polyunion.bean.AdSource;
import com.kwad.sdk.export.i.KsFeedAd;
import com.kwad.sdk.export.i.KsNativeAd;
import com.kwad.sdk.nativead.KsAppDownloadListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.sogou.feedads.api.AdData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * <p>
 * 原生广告响应类
 *
 */
public class NativeAdsResponse implements Serializable {
    /**
     * Each constructor sets just one of these SDK objects and leaves the rest null, so the null
     * checks below select the branch for that SDK.
     */
    private com.fenvezo.union.NativeVideoResponse fenvezoResponse;
    private NativeResponse baiduResponse;
    private TTNativeExpressAd ttExpressAd;
    private TTFeedAd ttFeedAd;
    private KsFeedAd ksFeedAd;
    private KsNativeAd ksNativeAd;
    private NativeExpressADView gdtExpressAd;
    private NativeADDataRef gdtAd;
    private AdData sougouAd;

    private String downloadCountsDes; // 下载量
    private String appName = ""; // App名称
    private Bitmap dspSdkLogo; //sdk供应商的logo
    private String title;
    private String desc;
    private String brandName;
    private String imageUrl;
    /**
     * Starts as an empty array, so getImageUrls returns an empty list when setImageUrls is never
     * called.
     */
    private JSONArray imageUrls = new JSONArray();
    private String logoUrl;
    private String baiduLogoUrl;
    private WebView webView;
    private AdReportInfo channel;

    private boolean videoType = false;// 是否是视频广告
    private int interactionType = 1;
    private String sdkName;
    /**
     * Sent with every show, click and close report to the channel; stays empty until setRealPkg is
     * called.
     */
    private String realPkg = "";
    private int imgType = 1;//图片类型
    /**
     * Set the first time a show is reported, so later SDK show callbacks or repeated
     * registerNativeClickableView calls report nothing more.
     */
    boolean shown;
    /**
     * Used for SDK calls, reports and the download toast; bindDislike only wires the
     * TTNativeExpressAd dislike dialog when this is an Activity.
     */
    private Context context;
    /**
     * Limits the download-start toast to the first progress update of this ad.
     */
    private boolean downloadToastShown;
    /**
     * Decides whether getExpressAdView returns anything, whether registerNativeClickableView
     * attaches its own click listener and reports the show, and whether the render timeout fires.
     */
    private boolean expressAd = false;//是否是渲染广告
    private float appScore = 0;

    public float getAppScore() {
        return appScore;
    }

    public void setAppScore(float appScore) {
        this.appScore = appScore;
    }

    public String getDownloadCountsDes() {
        return downloadCountsDes;
    }

    public void setDownloadCountsDes(String downloadCountsDes) {
        this.downloadCountsDes = downloadCountsDes;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getDspSDKLogo() {
        return dspSdkLogo;
    }

    public void setDspSDKLogo(Bitmap dspSdkLogo) {
        this.dspSdkLogo = dspSdkLogo;
    }

    public boolean isExpressAd() {
        return expressAd;
    }

    public void setExpressAd(boolean expressAd) {
        this.expressAd = expressAd;
    }

    /**
     * Returns null unless the ad is marked express, then checks ttExpressAd, gdtExpressAd and
     * ksFeedAd in that order and returns the view of the first one set; the KsFeedAd view is built
     * from the stored context.
     */
    public View getExpressAdView(){
        if(!isExpressAd()){
            return null;
        }
        if(ttExpressAd != null){
            return ttExpressAd.getExpressAdView();
        }
        if(gdtExpressAd != null){
            return gdtExpressAd;
        }
        if(ksFeedAd != null){
            return ksFeedAd.getFeedView(context);
        }
        return null;
    }

    boolean videoVoiceOn = false;
    /**
     * Set by the render callbacks and read by the timeout runnable; it is never reset, so once it
     * is true later timeouts stay silent.
     */
    boolean renderDone = false;
    //渲染超时计时
    Handler handler;

    /**
     * Package-private. The type string becomes sdkName, which registerNativeClickableView and
     * reportClick compare to literal names, so it must name the SDK of the object passed in.
     */
    NativeAdsResponse(Context context, com.fenvezo.union.NativeVideoResponse response, String type, AdReportInfo channel) {
        this.fenvezoResponse = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;

    }

    NativeAdsResponse(Context context, NativeResponse response, String type, AdReportInfo channel) {
        this.baiduResponse = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    NativeAdsResponse(Context context, TTFeedAd response, String type, AdReportInfo channel) {
        this.ttFeedAd = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    NativeAdsResponse(Context context, TTNativeExpressAd response, String type, AdReportInfo channel) {
        this.ttExpressAd = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    NativeAdsResponse(Context context, KsFeedAd response, String type, AdReportInfo channel) {
        this.ksFeedAd = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    NativeAdsResponse(Context context, KsNativeAd response, String type, AdReportInfo channel) {
        this.ksNativeAd = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    NativeAdsResponse(Context context, NativeADDataRef response, String type, AdReportInfo channel) {
        this.gdtAd = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    NativeAdsResponse(Context context, NativeExpressADView response, String type, AdReportInfo channel) {
        this.gdtExpressAd = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    NativeAdsResponse(Context context, AdData response, String type, AdReportInfo channel) {
        this.sougouAd = response;
        this.sdkName = type;
        this.channel = channel;
        this.context = context;
    }

    void setVideoVoiceOn(boolean videoVoiceOn) {
        this.videoVoiceOn = videoVoiceOn;
    }

    public com.fenvezo.union.NativeVideoResponse getFenvezoResponse() {
        return fenvezoResponse;
    }


    public TTNativeExpressAd getTTExpressAdResponse() {
        return ttExpressAd;
    }

    public AdReportInfo getCurrentChannel(){
        return this.channel;
    }

    void setRealPkg(String realPkg) {
        this.realPkg = realPkg;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    /**
     * The icon bitmap's pixel size divided by 1.5 is treated as dp and converted. For example, a
     * 60x30 bitmap gives 40x20 dp, which at density 2.0 becomes 80x40 pixels.
     */
    public ImageView getAdIcon(Context context) {
        ImageView iconIv = new ImageView(context);
        iconIv.setImageBitmap(loadAdIcon());
        iconIv.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(context, (float) (loadAdIcon().getWidth() / 1.5)),
                dpToPx(context, (float) (loadAdIcon().getHeight() / 1.5))));
        return iconIv;
    }

    public String getmImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    void setBaiduLogoUrl(String logoUrl) {
        this.baiduLogoUrl = logoUrl;
    }

    public String getmBaiduLogoUrl() {
        return baiduLogoUrl;
    }

    public String getmLogoUrl() {
        return logoUrl;
    }

    void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    void setImageUrls(JSONArray imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Builds a new list on each call; a null array, which setImageUrls may store, yields an empty
     * list instead of failing.
     */
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        for (int i = 0; imageUrls != null && i < imageUrls.length(); i++) {
            urls.add(imageUrls.optString(i));
        }
        return urls;
    }

    public String getmDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getmBrandName() {
        return brandName;
    }

    void setBrandName(String appName) {
        this.brandName = appName;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public WebView getmWebView() {
        return this.webView;
    }

    void setWebView(WebView webView) {
        this.webView = webView;
    }

    void setVideoType(boolean videoType) {
        this.videoType = videoType;
    }

    public boolean isVideoType() {
        return videoType;
    }

    /**
     * Only a TTFeedAd supplies a view here; every other SDK gets null.
     */
    public View getVideoView() {
        if (ttFeedAd != null) {
            return ttFeedAd.getAdView();
        }
        return null;
    }

    void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    void setSdkSource(int sdkSource) {
        this.sdkSource = sdkSource;
    }

    /**
     * Numeric source code that getAdSource maps through AdSource.of; defaults to 0.
     */
    private int sdkSource = 0;

    public int getSDKSource() {
        return sdkSource;
    }

    public AdSource getAdSource() {
        return AdSource.of(sdkSource);
    }

    /**
     * Static, so setExpressRenderTimeOut changes the delay, in milliseconds, for every instance's
     * later render calls; the default is five seconds.
     */
    private static long renderTimeout = 5000;
    public static void setExpressRenderTimeOut(long timeout){
        renderTimeout = timeout;
    }

    /**
     * render() sets renderDone itself only on the TTNativeExpressAd and KsFeedAd paths; for
     * NativeExpressADView this setter is what keeps the timeout callback from firing.
     */
    void setRenderDone(boolean renderDone) {
        this.renderDone = renderDone;
    }

    /**
     * Receives events forwarded from the SDK callbacks in this class; getActionListener
     * substitutes a no-op implementation when none is set.
     */
    public interface NativeActionListener{
        void onAdClick();
        void onAdClose(String msg);
        void onAdShow();
        void onError(String msg);
        void onExpressRenderTimeout();

        /**
         * adView: 广告View
         * width: 广告宽度
         * height：广告高度
         */
        void onExpressRenderSuccess(View adView, float width,float height);
        void onExpressRenderFail(String msg);
    }

    /**
     * Only reports the close to the channel; the action listener's onAdClose is not called here.
     */
    public void onCloseBtnClicked() {
        if (channel != null) {
            channel.reportCloseAsync(context, realPkg);
        }
    }

    /**
     * Call once the ad view exists. For "baidu", "fenvezo" and "gdt" it records the impression on
     * the view, and for "sougou" against the context. For "toutiao" and "kuaishou" it hands the
     * view to the SDK's own interaction registration so that the SDK drives click reporting.
     */
    public void registerNativeClickableView(ViewGroup clickableView){
        if ("baidu".equals(sdkName)) {
            if (baiduResponse != null) {
                baiduResponse.recordImpression(clickableView);
            }
        } else if ("fenvezo".equals(sdkName)) {
            if (fenvezoResponse != null){
                fenvezoResponse.setAdImpression(clickableView);
            }
        } else if ("gdt".equals(sdkName)) {
            if (gdtAd != null){
                gdtAd.onExposured(clickableView);
            }
        } else if ("sougou".equals(sdkName)) {
            if(sougouAd != null){
                sougouAd.onAdImpression(context);
            }
        } else if ("toutiao".equals(sdkName)) {
            if (ttFeedAd != null) {
                List<View> clickViews = new ArrayList<>();
                clickViews.add(clickableView);
                // The same view is passed as both the click list and the creative list. Only
                // onAdCreativeClick reports to the channel and notifies the listener; the other
                // callbacks just log.
                ttFeedAd.registerViewForInteraction(clickableView, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        AdLog.debug("TT NativeAd onAdClick");
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        AdLog.debug("TT NativeAd onAdCreativeClick");
                        channel.reportClickAsync(context, realPkg);
                        getActionListener().onAdClick();
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        AdLog.debug("TT NativeAd onAdShow");
                    }
                });
            }
        } else if("kuaishou".equals(sdkName)){
            if(ksFeedAd != null){
                // The KsFeedAd listener reports shows itself, guarded by shown, because the shared
                // show block below skips express ads.
                ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        channel.reportClickAsync(context, realPkg);
                        getActionListener().onAdClick();
                    }

                    @Override
                    public void onAdShow() {
                        if(!shown){
                            shown = true;
                            channel.reportShowAsync(context, realPkg);
                            getActionListener().onAdShow();
                        }
                    }

                    @Override
                    public void onDislikeClicked() {
                        // The dislike listener gets -1 and an empty string because this callback
                        // carries no chosen reason; the close is reported whether or not a
                        // listener is bound.
                        if(dislikeListener != null){
                            dislikeListener.onSelected(-1, "");
                        }

                        if (channel != null){
                            channel.reportCloseAsync(context, realPkg);
                        }
                    }
                });
            } else if(ksNativeAd != null){
                List<View> clickViews = new ArrayList<>();
                clickViews.add(clickableView);
                // Shows a one-time toast with the app name on the first progress update; the other
                // download states are ignored.
                ksNativeAd.setDownloadListener(new KsAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onProgressUpdate(int i) {
                        if (downloadToastShown) {
                            return;
                        }
                        Toast.makeText(context, "开始下载 " + getAppName(), Toast.LENGTH_SHORT).show();
                        downloadToastShown = true;
                    }

                    @Override
                    public void onDownloadFinished() {

                    }

                    @Override
                    public void onInstalled() {

                    }
                });

                // Only clicks are reported from this listener; the show for a KsNativeAd is
                // reported by the shared block at the end of this method.
                ksNativeAd.registerViewForInteraction(clickableView, clickViews, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(KsNativeAd ksNativeAd) {
                    }

                    @Override
                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                        channel.reportClickAsync(context, realPkg);
                        getActionListener().onAdClick();
                    }
                });
            }
        }

        // Skipped for KsNativeAd and TTFeedAd, whose clicks are reported by the SDK listeners
        // registered above, and for express ads, whose SDK views handle clicks themselves.
        if(!isExpressAd() && ksNativeAd == null && ttFeedAd == null){//快手、头条不代理点击事件
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    reportClick(v);
                    getActionListener().onAdClick();
                }
            });
        }

        // Non-express ads count as shown as soon as they are registered, while express ads wait
        // for the SDK's onAdShow; the shown flag makes a second call report nothing.
        if(!isExpressAd() && !shown) {
            shown = true;
            channel.reportShowAsync(context, realPkg);
            getActionListener().onAdShow();
        }
    }

    /**
     * Passes the click to the SDK that matches sdkName, then reports it to the channel for every
     * sdkName, including ones with no branch; the empty string it returns is ignored by the
     * caller.
     */
    private String reportClick(View v){
        if ("baidu".equals(sdkName)) {
            if (baiduResponse != null){
                baiduResponse.handleClick(v);
            }
        } else if ("fenvezo".equals(sdkName)) {
            if (fenvezoResponse != null){
                fenvezoResponse.setAdClick(context, v);
            }
        } else if ("gdt".equals(sdkName)) {
            if (gdtAd != null){
                gdtAd.onClicked(v);
            }
        } else if ("sougou".equals(sdkName)) {
            if(sougouAd != null){
                sougouAd.onAdClick(context);
            }
        }
        channel.reportClickAsync(context, realPkg);
        return "";
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 25 dp at density
     * 1.5 gives 37.5 + 0.5 = 38.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the bundled icon from the class path and decodes it again on every call; on an
     * IOException it logs the exception and returns whatever was decoded, possibly null.
     */
    private static Bitmap loadAdIcon() {
        Bitmap bitmap = null;
        try {
            InputStream in = NativeAdsResponse.class.getResourceAsStream("/assets/adicon.png");
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Also used by the KsFeedAd dislike callback, which exists only after
     * registerNativeClickableView has run.
     */
    OnDislikeListener dislikeListener = null;

    /**
     * A null listener is ignored and keeps any earlier one. The TTNativeExpressAd dialog callback
     * both forwards the pick and reports a close, while a cancel is only forwarded.
     */
    public void bindDislike(OnDislikeListener dislikeListener) {
        if (dislikeListener == null) {
            return;
        }
        this.dislikeListener = dislikeListener;
        if (ttExpressAd != null && context instanceof Activity) {
            ttExpressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int i, String s) {
                    NativeAdsResponse.this.dislikeListener.onSelected(i, s);
                    channel.reportCloseAsync(context, realPkg);
                }

                @Override
                public void onCancel() {
                    NativeAdsResponse.this.dislikeListener.onCancel();
                }


            });
        }
    }

    /**
     * Starts rendering for whichever express object is set, checked in the order ttExpressAd,
     * gdtExpressAd, ksFeedAd. A KsFeedAd has no render step, so success is reported at once with a
     * null view and -1 sizes. A timeout is scheduled on every call, whichever branch ran.
     */
    public void render(){
        if(ttExpressAd != null){
            ttExpressAd.render();
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    channel.reportClickAsync(context, realPkg);
                    getActionListener().onAdClick();
                }

                @Override
                public void onAdShow(View view, int i) {
                    if(!shown) {
                        shown = true;
                        channel.reportShowAsync(context, realPkg);
                        getActionListener().onAdShow();
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    // renderDone is set before the listener is notified, so a timeout that runs
                    // later sees the render as finished.
                    renderDone = true;
                    getActionListener().onExpressRenderFail("code: " + i + " msg: " + s);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    renderDone = true;
                    getActionListener().onExpressRenderSuccess(view, width, height);
                }
            });
        } else if(gdtExpressAd != null){
            gdtExpressAd.render();
        } else if(ksFeedAd != null){
            renderDone = true;
            getActionListener().onExpressRenderSuccess(null, -1, -1);
        }
        scheduleRenderTimeout();
    }

    /**
     * The handler is created lazily on the main looper, so the timeout callback runs on the main
     * thread. With the default 5000 ms, it fires five seconds after render only if the ad is
     * express and renderDone is still false.
     */
    private void scheduleRenderTimeout() {
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isExpressAd() && !renderDone){
                    AdLog.warn("callBackRenderTimeOut!!!!");
                    getActionListener().onExpressRenderTimeout();
                }
            }
        }, renderTimeout);
    }

    private NativeActionListener actionListener;
    public void setNativeActionListener(NativeActionListener actionListener){
        this.actionListener = actionListener;
    }

    /**
     * When no listener is set, a new no-op object is returned on each call, so events that arrive
     * before setNativeActionListener are dropped.
     */
    NativeActionListener getActionListener(){
        return actionListener == null ? new NativeActionListener() {
            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose(String msg) {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onExpressRenderTimeout() {

            }

            @Override
            public void onExpressRenderSuccess(View adView, float width, float height) {

            }

            @Override
            public void onExpressRenderFail(String msg) {

            }
        } : actionListener;
    }

    /**
     * ttExpressAd is destroyed at once, while the NativeExpressADView is destroyed 200 ms later on
     * the main thread. That runnable then clears every pending message on the handler, including
     * an unfired render timeout.
     */
    public void onDestroy(){
        if(ttExpressAd != null){
            ttExpressAd.destroy();
        }
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(gdtExpressAd != null){
                    gdtExpressAd.destroy();
                }
                handler.removeCallbacksAndMessages(null);
            }
        }, 200);

    }

    /** The wrapped ads need nothing when the host's page resumes. */
    public void onResume() {
    }

    /**
     * Lets a Toutiao express ad's own dislike close it: the pick is reported as a close and handed
     * to the action listener's onAdClose.
     */
    public void setTTDefaultDislikeDialog() {
        // onCancel is left empty, so dismissing the dialog without a pick keeps the ad and reports
        // nothing.
        bindDislike(new OnDislikeListener() {
            @Override
            public void onSelected(int position, String value) {
                getActionListener().onAdClose(value);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * position and value come from the TTNativeExpressAd dislike dialog, or are -1 and an empty
     * string when the KsFeedAd dislike callback fires.
     */
    public static interface OnDislikeListener {
        public void onSelected(int position, String value);

        public void onCancel();
    }
}
