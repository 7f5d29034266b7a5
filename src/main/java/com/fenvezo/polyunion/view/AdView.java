/*
 * Hosts one ad placement of a single type (banner, interstitial, reward video, splash or fast
 * splash) and drives its request. prepareAd is started by setListener or setRewardVideoListener.
 * It registers the app id, may lay a splash background over the container, arms a timeout that
 * clears requestAlive, and asks AdUtil for a criteria id, whose callback runs onBackCriteriaIdDo
 * to select a source. Sources whose platform is not "fenvezo" first pass an SDK check through
 * otherSdkCallback; initAndLoadAd then initialises that platform's SDK and builds the controller
 * for adSize. A failed check calls requestOtherSDK, which records the attempt, adds the pos id to
 * usedSourceIds and selects again until no source is left, the timeout has fired or fallback is
 * off. Outcomes are appended to records and sent by reportLoadResult and reportRoute, and all
 * callbacks are posted to a main-looper handler, so config, records and otherSdkRequesting change
 * on the UI thread.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.polyunion.bean.AdSourceInfo;
import com.fenvezo.polyunion.bean.AdTemplate;
import com.fenvezo.polyunion.bean.OTALaunchInfo;
import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.listener.RewardVideoListener;
import com.fenvezo.union.util.DeviceInfo;
import com.android.oad.DexProxy;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.qq.e.comm.managers.GDTADManager;
import com.sogou.feedads.api.AdClient;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static setters change settings shared by every AdView in the process; instance setters must run
 * before setListener or setRewardVideoListener, because those start the request at once.
 */
public final class AdView extends RelativeLayout {
    /**
     * interstitialType takes 1 from showInterstialAd and 2 from showInterstialAdByPopup.
     */
    public static final int INTERSTIALAD_SHOW_TYPE1 = 1;
    public static final int INTERSTIALAD_SHOW_TYPE2 = 2;
    public static final int INTERSTIALAD_SHOW_TYPE3 = 3;
    /**
     * Only the controller matching adSize is ever set; initAndLoadAd destroys and replaces it on
     * each source tried.
     */
    RewardVideoAdapter rewardAd;
    SplashAdController splashAd;
    BannerAdController bannerAd;
    //插屏广告的展示方式
    private int interstitialType;
    /**
     * 开屏底图对应的包名
     */
    private String splashPackage;
    /**
     * Absolute path of the splash background once shown; when set, showSplashImage reuses it and
     * skips the OTA lookup and the daily-limit check.
     */
    private String splashImagePath;

    Context context;
    //应用Id
    private String appId;
    //广告位ID
    private String placementId;
    /**
     * Host callback for every type except reward video; notifyAdFailed sets it to null after a
     * failure.
     */
    private AdViewListener listener;
    /**
     * Compared with the AdConfig.AD_TYPE_* codes; it decides which controller is built and which
     * public methods act at all.
     */
    public int adSize = 0;
    private ArrayList<AdTemplate> adTemplates;
    public static boolean canClose;
    private RewardVideoListener rewardListener;

    /**
     * Passed unchanged to SplashAdController; setSougouFinishIntent refuses null.
     */
    private Intent sougouFinishIntent;
    InterstitialAdManager interstitialAd;
    /**
     * adContainer is the host layout from setAdContainer; splashLayout is either the LinearLayout
     * showSplashImage places over the background image, or adContainer itself when no image was
     * shown.
     */
    ViewGroup splashLayout, adContainer;
    /**
     * Source currently being tried; replaced on each fallback and null once selection runs out.
     */
    private AdReportInfo config;
    /**
     * True while an SDK check is in flight; requestOtherSDK ignores calls while it is set.
     */
    private boolean otherSdkRequesting = false;

    /**
     * Application context saved by onPreload; getOTALaunchInfo reads it, so onPreload must have
     * run first.
     */
    static Context appContext;
    //是否还需要在setAppId时初始化
    private static boolean preloadEnabled = true;
    /**
     * Read only when a "toutiao" source is initialised in initAndLoadAd, so a change affects later
     * initialisations only.
     */
    public static String currentAppName = "";

    public static String ksAppName = "";

    /**
     * Passed as the Toutiao titleBarTheme in initAndLoadAd.
     */
    public static int currentTTPageTheme = 0;

    //默认支持的网络类型
    public static int[] currentTTAllowNetworkTypes = new int[] {4};

    /**
     * With a stored app id, saves it, preloads the union SDK and registers the id, and turns off
     * preloadEnabled so later static setAppId calls only cache the id. With a blank id only
     * appContext is set.
     */
    public static void onPreload(Context context) {
        String appId = AppInfo.getAppId(context);
        appContext = context.getApplicationContext();
        if(AdUtil.isNotBlank(appId)) {
            AppInfo.saveAppId(context, appId);
            preloadEnabled = false;
            com.fenvezo.union.AdView.preLoad(context);
            com.fenvezo.union.AdView.setAppId(context, appId);
        }
    }

    public static void setTTAdAppName(String ttAppName) {
        AdView.currentAppName = ttAppName;
    }

    public static void setKsAdAppName(String appName) {
        AdView.ksAppName = appName;
    }

    /**
     * 设置激励视频的播放方向
     * @param orientation 有两个参数：
     * AdConfig.REWARD_VIDEO_SCREEN_VERTICAL---AdConfig.REWARD_VIDEO_SCREEN_HORIZONTAL---
     */
    public static void setRewardVideoScreen(int orientation) {
        // Any value other than the two AdConfig orientations is replaced by vertical after a
        // warning.
        if(orientation != AdConfig.REWARD_VIDEO_SCREEN_VERTICAL && orientation != AdConfig.REWARD_VIDEO_SCREEN_HORIZONTAL) {
            AdLog.warn("此方法只接受参数:AdConfig.REWARD_VIDEO_SCREEN_VERTICAL或者" +
                    "AdConfig.REWARD_VIDEO_SCREEN_HORIZONTAL");
            orientation = AdConfig.REWARD_VIDEO_SCREEN_VERTICAL;
        }

        // Stored as a static on RewardVideoAdapter, so it is shared by all instances.
        RewardVideoAdapter.videoOrientation = orientation;
    }

    /**
     * 设置头条投放渠道的落地页主题
     * @param theme 落地页主题
     */
    public static void setTTAdLoadingPageTheme(int theme) {
        currentTTPageTheme = theme;
    }

    /**
     * 设置头条投放渠道时支持的下载网络类型
     * @param networkTypes 可传入TTAdConstant中的网络类型，如"TTAdConstant.NETWORK_STATE_MOBILE"、
     * "TTAdConstant.NETWORK_STATE_WIFI"，如需支持多种网络，传入多个参数即可
     */
    public static void setTTAdAllowDownloadNetworkTypes (int... networkTypes) {
        // The varargs array is stored as given; calling with no arguments stores an empty array.
        currentTTAllowNetworkTypes = networkTypes;
    }

    /**
     * 设置开启关闭日志
     */
    public static void setLogSwitch (boolean enable) {
        // Delegates to the union SDK; the switch is not kept in this class.
        com.fenvezo.union.AdView.setLogSwitch(enable);
    }

    /**
     * 展示插屏广告
     */
    public void showInterstialAd() {
        // Only the two interstitial types act; interstitialType is set even when no manager exists
        // yet, so a manager built later by initAndLoadAd receives it.
        if(adSize == AdConfig.AD_TYPE_INTERSTITIAL
                || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            this.interstitialType = INTERSTIALAD_SHOW_TYPE1;
            if(interstitialAd != null) {
                // interstitialAd is null until initAndLoadAd has run, so an early call shows
                // nothing.
                interstitialAd.showInterstitial();
            }
        } else {
            AdLog.warn("other type can't show()");
        }

    }

    /**
     * 关闭插屏广告
     * 用于全屏插屏，当插屏弹出后，需要手动关闭时使用
     */
    public void closeInterstialAd() {
        // Same type gate as showInterstialAd, but interstitialType is left unchanged.
        if(adSize == AdConfig.AD_TYPE_INTERSTITIAL
                || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            if(interstitialAd != null) {
                interstitialAd.closeAd();
            }
        } else {
            AdLog.warn("other type can't show()");
        }
    }

    /**
     * 以弹窗的方式展示插屏广告
     */
    public void showInterstialAdByPopup() {
        if(adSize == AdConfig.AD_TYPE_INTERSTITIAL
                || adSize == AdConfig.AD_TYPE_NATIVEINTERSTIAL) {
            // Type 2 reaches only managers built after this call; an existing manager is asked for
            // its popup form directly.
            this.interstitialType = INTERSTIALAD_SHOW_TYPE2;
            if(interstitialAd != null) {
                interstitialAd.showInterstitialPopup();
            }
        } else {
            AdLog.warn("other type can't show()");
        }
    }

    /**
     *
     * @return 广告是否准备完毕
     */
    public boolean isRewardVideoOk() {
        // False for any other type, or before initAndLoadAd has built the adapter.
        if(adSize == AdConfig.AD_TYPE_REWARDVIDEO && rewardAd != null) {
            return rewardAd.isReady();
        }
        return false;
    }

    /**
     * Activity onPause 时调用
     */
    public void onRewardVideoPause() {
        // Forwarded only for reward video with a built adapter; otherwise silently ignored.
        if(adSize == AdConfig.AD_TYPE_REWARDVIDEO && rewardAd != null) {
            rewardAd.pause();
        }
    }

    /**
     * Activity onResume 时调用
     */
    public void onRewardVideoResume() {
        // Same conditions as onRewardVideoPause.
        if(adSize == AdConfig.AD_TYPE_REWARDVIDEO && rewardAd != null) {
            rewardAd.resume();
        }
    }

    /**
     * 调用展示激励视频广告
     */
    public void showRewardVideoAd() {
        // The same warning covers both a wrong type and an adapter that is not built yet.
        if(adSize == AdConfig.AD_TYPE_REWARDVIDEO && rewardAd != null) {
            rewardAd.show();
        } else {
            AdLog.warn("only AdConfig.AD_TYPE_REWARDVIDEO can use this");
        }
    }

    /**
     * 请求广告
     */
    public void prepareAd() {
        // Each request starts alive, whatever an earlier request's timeout left.
        requestAlive.set(true);
        // A failure while saving or preloading is only logged, and the request carries on.
        try {
            if(AdUtil.isNotBlank(appId)) {
                AppInfo.saveAppId(context, appId);
                com.fenvezo.union.AdView.preLoad(context);
                com.fenvezo.union.AdView.setAppId(context, appId);
            } else {
                // Blank app id: the failure goes to whichever listener is set, with onAdDismissed
                // added for fast splash, and nothing is requested; unlike notifyAdFailed, the
                // listeners stay set.
                if(listener != null) {
                    listener.onAdFailed("error：应用ID为空");
                    if(adSize == AdConfig.AD_TYPE_FASTSPLASH) {
                        listener.onAdDismissed();
                    }
                } else if (rewardListener != null) {
                    rewardListener.onAdFailed("error：应用ID为空");
                }
                return;
            }
        } catch (Exception e) {
            AdLog.error(e);
        }

        // Only a view built with a splash package and given a container shows a background;
        // showSplashImage may clear requestAlive and report the failure itself.
        if(adContainer != null && AdUtil.isNotBlank(splashPackage)) {
            showSplashImage();
        }

        // Stops here when showSplashImage failed, so no timeout is armed and no criteria lookup
        // runs.
        if(!requestAlive.get())
            return;

        // Banners get no timeout, so requestAlive stays true for them unless onDestroyAd or
        // showSplashImage clears it. For other types with the default 5000, requestAlive drops to
        // false five seconds after this post and later steps report a timeout instead of loading.
        if(adSize != AdConfig.AD_TYPE_BANNER && adSize != AdConfig.AD_TYPE_NATIVEBANNER) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //超时后不再进行后续请求
                    requestAlive.set(false);
                }
            }, requestTimeout);
        }

        // Asynchronous lookup; both callbacks post to mainHandler before touching fields, so they
        // run onBackCriteriaIdDo on the UI thread.
        AdUtil.checkCriteriaId(context, appId, placementId, packageName, new CriteriaCallback() {
            @Override
            public void onCriteriaResult(final int criteriaId, final String sdksearchid) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdView.this.criteriaId = criteriaId;
                        AdView.this.sdkSearchId = sdksearchid;
                        onBackCriteriaIdDo();
                    }
                });
            }

            @Override
            public void onCriteriaSkipped() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A skipped lookup sets criteriaId to -99 and keeps sdkSearchId at its
                        // earlier value, "error" on a fresh view; both go into every report URL.
                        AdView.this.criteriaId = -99;
                        onBackCriteriaIdDo();
                    }
                });
            }
        });
    }

    /**
     * Sends a load-stage tracking GET. The URL, the shared sdk json and the request params are
     * filled on the calling thread and cached, so only the first call fetches them; the GET itself
     * runs on the union thread pool.
     */
    void reportLoadResult(final int type) {
        if(!AdUtil.isNotBlank(reportUrl)) {
            reportUrl = AdUtil.getRealReqTrackUrl(context, placementId);
        }
        if(!AdUtil.isNotBlank(AdUtil.sdkJson)) {
            AdUtil.sdkJson = com.fenvezo.union.AdView.getOtherSDKCheckJson(context, appId, placementId, 0);
        }
        if(!AdUtil.isNotBlank(reqParams)) {
            reqParams = com.fenvezo.union.AdView.getOtherDspReqparams(context, placementId, packageName);
        }
        com.fenvezo.union.AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                //type: 0 发起请求 1 请求超时 3 超出当日展示上限 4 底图不可用
                if(!AdUtil.isNotBlank(reportUrl)) {
                    // No tracking URL configured: nothing is sent.
                    return;
                }

                String realUrl = AdUtil.replaceIdMacros(reportUrl);
                // Placeholders are replaced only when the URL carries the REQ marker; otherwise it
                // is sent as returned plus the query tail.
                if(realUrl.contains("REQ")) {
                    realUrl = realUrl.replace("packagename", packageName).replace("req_param_sub", reqParams);
                }
                // With type 1, criteriaId 12 and sdkSearchId "abc", the tail is
                // "&type=1&sdksearchid=abc&sdk_ver=3.3.4&criteriaId=12".
                AdUtil.httpGet(context, realUrl + "&type=" + type +"&sdksearchid=" + sdkSearchId + "&sdk_ver="
                        + getSDKVersion() + "&criteriaId=" + criteriaId);
            }
        });
    }

    /**
     * Sends the route of sources tried so far. With isReturn true a "success" record for the
     * current source is added first; false sends the list as it stands.
     */
    void reportRoute(final boolean isReturn) {
        if(!AdUtil.isNotBlank(routeUrl)) {
            routeUrl = AdUtil.getRealResTrackUrl(context, placementId);
        }
        if(!AdUtil.isNotBlank(AdUtil.sdkJson)) {
            AdUtil.sdkJson = com.fenvezo.union.AdView.getOtherSDKCheckJson(context, appId, placementId, 0);
        }
        if(!AdUtil.isNotBlank(reqParams)) {
            reqParams = com.fenvezo.union.AdView.getOtherDspReqparams(context, placementId, packageName);
        }
        // Without a route URL carrying the RES marker nothing is sent, and the success record is
        // not added either.
        if(!AdUtil.isNotBlank(routeUrl)) {
            return;
        }
        if(!routeUrl.contains("RES")) {
            return;
        }
        if(isReturn) {
            if(fenvezoRecord != null && config != null) {
                AdSourceInfo record = new AdSourceInfo(fenvezoRecord.getAppId(), fenvezoRecord.getAppKey(),
                        "", "FenveZo");
                record.setToken("success");
                // Source id 0 is labelled "FenveZo"; any other id is written as its number, so 7
                // gives "7".
                if(config.getSourceId() == 0) {
                    record.setSourceName("FenveZo");
                } else {
                    record.setSourceName(config.getSourceId() + "");
                }
                records.add(record);
            }
        }
        // The route string is built inside the pool task from the shared records list, so it
        // reflects the list as it is when the task runs.
        com.fenvezo.union.AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                String realUrl = AdUtil.replaceIdMacros(routeUrl).replace("packagename", packageName)
                        .replace("req_param_sub", reqParams).replace("is_return_sub", isReturn + "") + "&route=";
                // Records are joined in order. For example, getters 1, 2, success, FenveZo and then
                // 3, 4, SDK_TIMEOUT, FenveZoSDK give
                // "&route=[1_2_success(FenveZo)]__[3_4_SDK_TIMEOUT(FenveZoSDK)]".
                for(int i = 0; records != null && i < records.size(); i++) {
                    AdSourceInfo record = records.get(i);
                    realUrl += ("[" + record.getAppId() + "_" + record.getAppKey() + "_" + record.getToken() + "(" + record.getSourceName() + ")]");
                    if(i < records.size() - 1) {
                        realUrl += "__";
                    }
                }
                AdUtil.httpGet(context, realUrl +"&sdksearchid=" + sdkSearchId + "&sdk_ver=" + getSDKVersion() + "&criteriaId=" + criteriaId);
            }
        });
    }

    /**
     * Home-quit tracking URL, filled on first use and then reused.
     */
    private String homeQuitUrl = "";

    /**
     * Unlike the other reports, builds the URL and calls AdUtil.httpGet on the calling thread, not
     * through THREAD_POOL.
     */
    void reportHomeQuit() {
        if(!AdUtil.isNotBlank(homeQuitUrl)) {
            homeQuitUrl = AdUtil.getHomeQuitTrackUrl(context, placementId);
        }
        if(!AdUtil.isNotBlank(homeQuitUrl)) {
            return;
        }
        if(!AdUtil.isNotBlank(AdUtil.sdkJson)) {
            AdUtil.sdkJson = com.fenvezo.union.AdView.getOtherSDKCheckJson(context, appId, placementId, 0);
        }
        String realUrl = AdUtil.replaceIdMacros(homeQuitUrl);
        // Placeholders are replaced only when the URL carries the HOMEQUIT marker; "packagename"
        // stays in place when packageName is blank.
        if(realUrl.contains("HOMEQUIT")) {
            if(realUrl.contains("packagename") && AdUtil.isNotBlank(packageName)) {
                realUrl = realUrl.replace("packagename", packageName);
            }
            if(realUrl.contains("req_param_sub")) {
                if(!AdUtil.isNotBlank(reqParams)) {
                    reqParams = com.fenvezo.union.AdView.getOtherDspReqparams(context, placementId, packageName);
                }
                realUrl = realUrl.replace("req_param_sub", reqParams);
            }

        }
        AdUtil.httpGet(context, realUrl +"&sdksearchid=" + sdkSearchId + "&sdk_ver=" + getSDKVersion() + "&criteriaId=" + criteriaId);
    }

    /**
     * The app id is read once here, so a later static setAppId does not change this view's appId.
     * packageName starts equal to splashPackage and is what tracking reports and every controller
     * receives.
     */
    public AdView(Context context, int adSize, String placementId, String splashPackage) {
        super(context);
        appId = AppInfo.getAppId(context);
        this.context = context;
        this.splashPackage = splashPackage;
        this.packageName = splashPackage;
        //设置广告类型
        this.adSize = adSize;
        this.placementId = placementId;
    }

    /**
     * With an empty splash package, prepareAd never shows a background image.
     */
    public AdView(Context context, int adSize, String placementId) {
        this(context, adSize, placementId, "");
    }

    private int adWidth = 0;
    private int adHeight = 0;
    /**
     * Width and height are handed to controllers when they are built, so they must be set before
     * the request starts; both default to 0.
     */
    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    /**
     * Null is rejected with a RuntimeException, not ignored.
     */
    public void setSougouFinishIntent(Intent intent) {
        if(intent == null) {
            throw new RuntimeException("setSougouFinishIntent can not receive null");
        }
        this.sougouFinishIntent = intent;
    }

    public void setAdTemplates(ArrayList<AdTemplate> templates) {
        this.adTemplates = templates;
    }

    /**
     * Required before setListener for splash types; setListener fails the request while it is
     * null.
     */
    public void setAdContainer(RelativeLayout container){
        this.adContainer = container;
    }

    private boolean initialized=true;
    /**
     * Bound to the main looper, so every Runnable posted in this class runs on the UI thread;
     * onDestroyAd clears its queue.
     */
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
    /**
     * Falls back to another source after the current one failed; errorMsg becomes the failed
     * record's token and the failure text. The work is posted to the main thread and skipped while
     * config is null or an SDK check is in flight.
     */
    protected void requestOtherSDK(final String errorMsg) {
        AdLog.warn("AdView requestOtherSDK: " + errorMsg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(config != null && !otherSdkRequesting) {
                    if(fenvezoRecord != null) {
                        fenvezoRecord.setToken(errorMsg);
                        // A positive error code from the SDK check always labels the record
                        // "FenveZo", whatever the ad type.
                        if(config.getErrorCode()>0){
                            fenvezoRecord.setSourceName("FenveZo");
                        }else if(config.getSourceId() == 0) {
                            fenvezoRecord.setSourceName("FenveZo");
                        } else {
                            fenvezoRecord.setSourceName(config.getSourceId() + "");
                        }
                        // The failed source joins the route before the timeout and fallback
                        // checks, so it is reported whichever way this ends.
                        records.add(fenvezoRecord);
                    }

                    // Timeout already fired: an SDK_TIMEOUT record follows the failed source, and
                    // both load result type 1 and the route are reported.
                    if(!requestAlive.get()) {
                        AdLog.warn("AdView requestTimeOut limit !");
                        AdSourceInfo record = new AdSourceInfo(appId,  placementId, "SDK_TIMEOUT", "FenveZoSDK");
                        if(records == null){
                            records = new ArrayList<>();
                        }
                        records.add(record);
                        reportLoadResult(1);
                        reportRoute(false);
                        notifyAdFailed(errorMsg);
                        return;
                    }
                    // Fallback disabled by setTryOtherSources(false): the request ends and
                    // requestAlive is cleared so later steps stop.
                    if(!tryOtherSources) {
                        requestAlive.set(false);
                        reportRoute(false);
                        notifyAdFailed(errorMsg);
                        return;
                    }
                    // The failed pos id is added before selecting again; after pos ids "a" and
                    // then "b" fail, the third selectAdSource call receives ["a", "b"].
                    usedSourceIds.add(config.getPosId());
                    config = AdUtil.selectAdSource(context, placementId, adSize, usedSourceIds, criteriaId, sdkSearchId);
                    // No source left: the request ends with a failure and requestAlive is cleared.
                    if(config == null) {
                        requestAlive.set(false);
                        reportRoute(false);
                        notifyAdFailed(errorMsg);
                        return;
                    }
                    if(records == null){
                        records = new ArrayList<>();
                    }
                    fenvezoRecord = new AdSourceInfo(config.getAppId(), config.getPosId(), "", "FenveZo");
                    // When the splash layout has no parent, the background is laid out again
                    // before the next source loads.
                    if(splashLayout != null && splashLayout.getParent() == null) {
                        showSplashImage();
                    }
                    // Same branching as onBackCriteriaIdDo: platforms other than "fenvezo" pass
                    // the SDK check first.
                    if(!config.getPlatform().equals("fenvezo")){
                        otherSdkRequesting = true;
                        AdUtil.requestAdSource(context, appId, placementId, config, otherSdkCallback);
                    }else {
                        initAndLoadAd();
                    }
                }
            }
        });
    }

    /**
     * Runs the SDK check for the current config with sdkCheckCallback, whose success only records
     * the result and loads nothing.
     */
    protected void requestIfContinue() {
        otherSdkRequesting = true;
        AdUtil.requestAdSource(context, appId, placementId, config, sdkCheckCallback);
    }

    /**
     * Initialises the chosen source's SDK with getAppId() as that SDK's app id, then
     * builds the controller for adSize. It can run once for each source tried.
     */
    private void initAndLoadAd(){
        // Timed out before loading: type 1 is reported, the timeout is recorded and the request
        // fails.
        if(!requestAlive.get()) {
            reportLoadResult(1);
            // If nothing has been recorded yet, the timeout is blamed on the sdkcheck step and
            // written into fenvezoRecord itself.
            if(fenvezoRecord != null && (records == null || records.size() == 0)){
                records = new ArrayList<>();
                fenvezoRecord.setSourceName("FenveZoSDK");
                fenvezoRecord.setToken("sdkcheck频次校验超时");
                records.add(fenvezoRecord);
                reportRoute(false);
                notifyAdFailed("请求超时");
                return;
            }
            AdSourceInfo record = new AdSourceInfo(appId,  placementId, "SDK_TIMEOUT", "FenveZoSDK");
            if(records == null){
                records = new ArrayList<>();
            }
            records.add(record);
            reportRoute(false);
            notifyAdFailed("请求超时");
            return;
        }
        // The fenvezo branch registers the source's app id with the union SDK only when it differs
        // from the stored one.
        if(config.getPlatform().equals("fenvezo")) {
            if(!config.getAppId().equals(AppInfo.getAppId(context))) {
                com.fenvezo.union.AdView.preLoad(context);
                com.fenvezo.union.AdView.setAppId(context, config.getAppId());
            }
        } else if(config.getPlatform().equals("baidu")) {
            com.baidu.mobads.AdView.setAppSid(context, config.getAppId());
        } else if(config.getPlatform().equals("gdt")) {
            GDTADManager.getInstance().initWith(context.getApplicationContext(), config.getAppId());
        } else if(config.getPlatform().equals("oad")) {
            // The result is only logged; loading goes on even when init fails.
            boolean isSuccess = DexProxy.init(context, null, config.getAppId());
            AdLog.warn("oad sdk init!!  isSuccess: " + isSuccess);
            AdUtil.reportUserInfo(context);
        } else if(config.getPlatform().equals("toutiao")) {
            // The static Toutiao settings are read at this moment, so setters called later affect
            // only sources initialised after them.
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(config.getAppId())                                                    //appid
                    .useTextureView(true)                                                                   //使用TextureView控件播放视频
                    .appName(AdView.currentAppName)                                                  //应用名
                    .paid(true)                                                                             //是否为付费应用
                    .titleBarTheme(AdView.currentTTPageTheme)                               //落地页主题
                    .allowShowNotify(true)                                                              //是否允许sdk展示通知
                    .allowShowPageWhenScreenLock(false)                                                  //是否在锁屏场景支持展示广告落地页
                    .directDownloadNetworkType(AdView.currentTTAllowNetworkTypes)                          //允许直接下载的网络状态集合
                    .supportMultiProcess(false)                                                         //是否支持多进程
                    .build());
        } else if(config.getPlatform().equals("sougou")) {
            AdClient.init(context.getApplicationContext());
        } else if(config.getPlatform().equals("kuaishou")) {
            KsAdSDK.init(context, new SdkConfig.Builder()
                    .appId(config.getAppId())
                    .showNotification(true)   // 是否展示下载通知栏
                    .debug(false)    // 是否开启日志打印
                    .build());
        }

        // Any earlier controller of the same type is destroyed before the new one is made.
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
            case AdConfig.AD_TYPE_NATIVEBANNER:
                if(bannerAd != null) {
                    this.removeAllViews();
                    bannerAd.destroy();
                }
                // A banner is built only while the view is attached; otherwise onAttachedToWindow
                // builds it later with whatever config holds then.
                if(attachedToWindow) {
                    bannerAd = new BannerAdController(context, this, config, floatWindowBanner, adSize
                            , adWidth, adHeight, bannerInterval, packageName);
                } else {
                    pendingBannerCreate = true;
                }
                break;
            case AdConfig.AD_TYPE_INTERSTITIAL:
            case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
                if(interstitialAd != null) {
                    interstitialAd.destroy();
                }
                interstitialAd = new InterstitialAdManager(context, this, config,
                        adWidth, adHeight, adSize, interstitialType, packageName);
                break;
            case AdConfig.AD_TYPE_REWARDVIDEO:
                if(rewardAd != null) {
                    rewardAd.destroy();
                }
                rewardAd = new RewardVideoAdapter(context, this, config, adWidth, adHeight, packageName);
                break;
            case AdConfig.AD_TYPE_SPLASH:
                if(splashAd != null) {
                    splashAd.destroy();
                }
                // Without a background image the controller gets adContainer for both layouts.
                if(splashLayout == null) {
                    splashLayout = adContainer;
                }
                splashAd = new SplashAdController(context, this, config, splashLayout, adContainer,
                        sougouFinishIntent, adTemplates, adWidth, adHeight, packageName, splashPackage,
                        selfRenderSourceIds);
                break;
            // In this class fast splash differs from splash only in the extra onAdDismissed calls
            // on failure.
            case AdConfig.AD_TYPE_FASTSPLASH:
                if(splashAd != null) {
                    splashAd.destroy();
                }
                if(splashLayout == null) {
                    splashLayout = adContainer;
                }
                splashAd = new SplashAdController(context, this, config, splashLayout, adContainer,
                        sougouFinishIntent, adTemplates, adWidth, adHeight, packageName, splashPackage,
                        selfRenderSourceIds);
                break;
        }
    }

    //其他渠道的sdkcheck是否通过
    private boolean otherSdkAvailable = true;
    //banner刷新间隔
    private int bannerInterval = 30;

    /**
     * Callback for requestIfContinue: success records the action code, failure falls back through
     * requestOtherSDK, and a network failure only clears otherSdkRequesting without telling the
     * host.
     */
    private SdkCheckCallback sdkCheckCallback = new SdkCheckCallback() {
        @Override
        public void onOtherSdkOk(final int action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    otherSdkAvailable = true;
                    otherSdkRequesting = false;
                    config.setErrorCode(action);
                }
            });
        }

        @Override
        public void onOtherSdkFailed(final int action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    config.setErrorCode(action);
                    config.reportRequestAsync(context,false,packageName,"fenvezo sdkcheck limit");
                    // Cleared before requestOtherSDK, whose posted work would otherwise return at
                    // its in-flight check.
                    otherSdkRequesting = false;
                    otherSdkAvailable = false;
                    requestOtherSDK("error_code: " + action);
                }
            });
        }

        @Override
        public void onNetworkFailed() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    otherSdkRequesting = false;
                }
            });
        }
    };

    /**
     * Package reported in tracking URLs and given to every controller; set from splashPackage in
     * the constructor.
     */
    private String packageName = "";
    /**
     * Request gate cleared by the timeout, by a splash background failure, by a final failure and
     * by onDestroyAd; prepareAd sets it again.
     */
    AtomicBoolean requestAlive = new AtomicBoolean(true);
    boolean floatWindowBanner = false;
    boolean tryOtherSources = true;
    /**
     * Milliseconds before requestAlive is cleared; read when prepareAd posts the timeout, so a
     * change after that applies to the next request.
     */
    long requestTimeout = 5000;

    /**
     * Only ids 0 and 35 are kept, and the warning text ties them to fenvezo and sogou. A null or
     * empty list leaves the earlier selection as it was.
     */
    public void setSelfRenderSourceId(ArrayList<Integer> selfRenderSourceId){
        try {
            if (selfRenderSourceId != null && selfRenderSourceId.size() > 0){
                selfRenderSourceIds = new ArrayList<>();
                for (int i = 0;i<selfRenderSourceId.size();i++) {
                    Integer integer = selfRenderSourceId.get(i);
                    // Comparing each Integer with the int constants unboxes it, so a null entry
                    // throws; the catch logs it and keeps the ids gathered before it.
                    if (integer == AdConfig.SDK_SOURCE_FENVEZO || integer == AdConfig.SDK_SOURCE_SOUGOU) {
                        selfRenderSourceIds.add(integer);
                    } else {
                        AdLog.warn("目前只有adroi和搜狗的广告才支持自渲染的SplashAd");
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Null until setSelfRenderSourceId gets a non-empty list; then a new list holding only the
     * accepted ids, passed to SplashAdController as is.
     */
    ArrayList<Integer> selfRenderSourceIds;

    /**
     * 是否开启悬浮窗banner，默认false
     * @param floatWindowBanner
     */
    public void setFloatWindowBanner(boolean floatWindowBanner) {
        this.floatWindowBanner = floatWindowBanner;
    }

    /**
     * 当前渠道请求失败时，是否尝试用其他渠道的ID
     * @param tryOtherSources
     */
    public void setTryOtherSources(boolean tryOtherSources) {
        this.tryOtherSources = tryOtherSources;
    }

    /**
     * 设置超时时间,最小不能少于300ms，最大不能超过10000ms，默认5000ms，banner广告类型无法使用
     * @param millis 300~10*1000
     */
    public void setRequestTimeOut(long millis) {
        // Bounds are inclusive: 300 and 10000 are accepted, while 299 or 10001 leave the value
        // unchanged.
        if(millis < 300 || millis > 10*1000) {
            AdLog.warn("请传入合理的超时间隔毫秒数，建议毫秒数为300~10*1000");
            return;
        }
        // Banners never arm a timeout, so the setter refuses them.
        if(adSize == AdConfig.AD_TYPE_BANNER || adSize == AdConfig.AD_TYPE_NATIVEBANNER) {
            AdLog.warn("banner广告类型无法使用该接口");
            return;
        }
        requestTimeout = millis;
    }

    /**
     * Defaults -1 and "error" are sent if a report goes out before the criteria lookup answers.
     */
    private int criteriaId = -1;
    private String sdkSearchId = "error";

    /**
     * This class answers both paths with onBackCriteriaIdDo.
     */
    interface CriteriaCallback {
        void onCriteriaResult(int id, String sdksearchid);
        void onCriteriaSkipped();
    }

    /**
     * Result of an SDK check: an action code on success or failure, and no code when the network
     * failed.
     */
    interface SdkCheckCallback {
        void onNetworkFailed();
        void onOtherSdkOk(int action);
        void onOtherSdkFailed(int action);
    }


    /**
     * Callback for the SDK check that runs before any non-"fenvezo" source. Success loads that
     * source, failure falls back to the next source, and a network failure ends the whole request
     * with no fallback.
     */
    private SdkCheckCallback otherSdkCallback = new SdkCheckCallback() {
        @Override
        public void onOtherSdkOk(final int action) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdLog.info("Adview onOtherSDKOK");
                    otherSdkRequesting = false;
                    // The action code is stored on config before loading; requestOtherSDK later
                    // names the record "FenveZo" when the code is positive.
                    config.setErrorCode(action);
                    initAndLoadAd();
                }
            });
        }

        @Override
        public void onOtherSdkFailed(final int action) {
            AdLog.warn("Adview onOtherSDKFailed:"+" error_code: " + action);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    config.setErrorCode(action);
                    config.reportRequestAsync(context,false,packageName,"fenvezo sdkcheck limit");
                    // Cleared first so requestOtherSDK's in-flight check lets the fallback run.
                    otherSdkRequesting = false;
                    requestOtherSDK("error_code: " + action);
                }
            });
        }

        @Override
        public void onNetworkFailed() {
            AdLog.info("Adview onNetworkFailed: ");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    otherSdkRequesting = false;
                    // The source is recorded as a network failure and the whole request ends here;
                    // no other source is tried.
                    if(fenvezoRecord != null) {
                        fenvezoRecord.setToken("Network Failed");
                        fenvezoRecord.setSourceName("FenveZoSDK");
                        records.add(fenvezoRecord);
                    }
                    reportRoute(false);
                    notifyAdFailed("Network Failed");
                }
            });
        }
    };
    //已尝试过的渠道，不再重复尝试
    private ArrayList<String> usedSourceIds = new ArrayList<>();

    /**
     * Request params and tracking URLs are filled on first use and cached for the life of the
     * view.
     */
    String reqParams = "";
    String reportUrl = "";
    String routeUrl = "";
    /**
     * Route entries in the order sources were tried; created when the first source is selected and
     * never cleared by a new request.
     */
    ArrayList<AdSourceInfo> records;
    /**
     * Record for the source being tried; it is completed and appended when that source fails or
     * succeeds.
     */
    AdSourceInfo fenvezoRecord;

    /**
     * Looks up appPkg in the union SDK's OTA splash config under result.config.otaLaunchList. The
     * first matching entry wins, with launchType and slotType defaulting to 1; an entry
     * {"appPkg":"x","launchType":2} looked up with "x" gives (2, 1). No match, a missing section
     * or any parse error returns null.
     */
    public static OTALaunchInfo getOTALaunchInfo(String appPkg) {
        try {
            String launchConfig = com.fenvezo.union.AdView.getOTASplashConfig(appContext);
            AdLog.warn("launchConfig1: " + launchConfig);
            JSONArray launchList = new JSONObject(launchConfig).optJSONObject("result").optJSONObject("config")
                    .optJSONArray("otaLaunchList");
            AdLog.warn("launchConfig: " + launchList);
            if(launchList != null && launchList.length() > 0) {
                for(int i = 0; i < launchList.length(); i++) {
                    JSONObject item = launchList.optJSONObject(i);
                    if(appPkg.equals(item.optString("appPkg"))) {
                        return new OTALaunchInfo(item.optInt("launchType", 1), item.optInt("slotType", 1));
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
        return null;
    }

    /**
     * Appended as sdk_ver to every tracking URL.
     */
    public static String getSDKVersion() {
        return "3.3.4";
    }

    private void notifyAdFailed(String error) {
        try {
            if(listener != null) {
                listener.onAdFailed(error);
                if(adSize == AdConfig.AD_TYPE_FASTSPLASH) {
                    listener.onAdDismissed();
                } else if((adSize == AdConfig.AD_TYPE_BANNER || adSize == AdConfig.AD_TYPE_NATIVEBANNER) && bannerAd != null) {
                    bannerAd.removeAdView();
                    listener.onAdDismissed();
                }
            } else if (rewardListener != null){
                rewardListener.onAdFailed(error);
            }
            listener = null;
            rewardListener = null;
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Only binds the handler to a looper; messages get the default handling, and the class is used
     * to post Runnables.
     */
    private static class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Inclusive range 30 to 120 seconds: 45 is kept and 20 leaves the previous value. It is read
     * when the banner controller is built, so it must be set before the request.
     */
    public void setBannerInterval(int second) {
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
            case AdConfig.AD_TYPE_NATIVEBANNER:
                if(second < 30 || second > 120) {
                    AdLog.warn("只接受参数0或者30~120，请重新设置");
                    return;
                }
                bannerInterval = second;
                break;
            default:
                AdLog.warn("仅AdConfig.AD_TYPE_BANNER 广告类型使用");
                break;
        }
    }

    public void refreshBannerNow() {
        switch (adSize) {
            case AdConfig.AD_TYPE_BANNER:
            case AdConfig.AD_TYPE_NATIVEBANNER:
                // Refreshes only while requestAlive is true; after onDestroyAd or a final failure
                // it just warns.
                if(bannerAd != null && requestAlive.get()) {
                    bannerAd.refresh();
                } else {
                    AdLog.warn("banner广告对象不可用。");
                }
                break;
            default:
                AdLog.warn("仅AdConfig.AD_TYPE_BANNER 广告类型使用");
                break;
        }
    }

    /**
     * Reports result type 0 and picks the first source. A non-"fenvezo" source must pass its SDK
     * check before initAndLoadAd runs.
     */
    public void onBackCriteriaIdDo() {
        // Type 0 is sent before a source is chosen, so each request that reaches this point
        // reports its start.
        reportLoadResult(0);
        // usedSourceIds is not reset by prepareAd, so a second request on the same view starts
        // with the pos ids tried before.
        config = AdUtil.selectAdSource(context, placementId, adSize, usedSourceIds, criteriaId, sdkSearchId);
        if(config != null) {
            if(records == null){
                records = new ArrayList<>();
            }
            fenvezoRecord = new AdSourceInfo(config.getAppId(), config.getPosId(), "", "FenveZo");
            if(!config.getPlatform().equals("fenvezo")){
                otherSdkRequesting = true;
                AdUtil.requestAdSource(context, appId, placementId, config, otherSdkCallback);
            }else {
                initAndLoadAd();
            }
        } else {
            // No source for this placement: the route is sent and the host is told "No Config".
            reportRoute(false);
            notifyAdFailed("No Config");
        }
    }

    /**
     * Reward video only; a non-null listener starts the request at once, and each further call
     * starts another request.
     */
    public void setRewardVideoListener(RewardVideoListener listener) {
        if(adSize != AdConfig.AD_TYPE_REWARDVIDEO) {
            AdLog.warn("setRewardVideoListener接口只适用于激励视频广告");
            return;
        }
        if(listener == null)
            return;
        rewardListener = listener;
        prepareAd();
    }
    public void setListener(AdViewListener listener) {
        if(adSize == AdConfig.AD_TYPE_REWARDVIDEO) {
            AdLog.warn("setListener接口不适用于激励视频广告");
            return;
        }
        if(listener == null)
            return;
        this.listener = listener;

        // Splash types fail at once without a container and never reach prepareAd.
        if(adSize == AdConfig.AD_TYPE_SPLASH || adSize == AdConfig.AD_TYPE_FASTSPLASH) {
            if(adContainer == null) {
                this.listener.onAdFailed("开屏广告需要先调用setAdContainer()设置容器");
                if(adSize == AdConfig.AD_TYPE_FASTSPLASH) {
                    this.listener.onAdDismissed();
                }
                return;
            }
        }
        prepareAd();
    }

    /**
     * Never returns null: without a host listener, a new listener that only logs each event is
     * returned.
     */
    RewardVideoListener getRewardListener() {
        if(rewardListener != null) {
            return rewardListener;
        }
        return new RewardVideoListener() {

            @Override
            public void onAdReady() {
                AdLog.debug("reward video onAdReady");
            }

            @Override
            public void onVideoCached() {
                AdLog.debug("reward video onVideoCached");
            }

            @Override
            public void onAdShow() {
                AdLog.debug("reward video onAdShow");
            }

            @Override
            public void onAdClick() {
                AdLog.debug("reward video onAdClick");
            }

            @Override
            public void onAdFailed(String s) {
                AdLog.debug("reward video onAdFailed: " + s);
            }

            @Override
            public void onVideoComplete() {
                AdLog.debug("reward video onVideoComplete");
            }

            @Override
            public void onAdReward() {
                AdLog.debug("reward video onAdReward");
            }

            @Override
            public void onAdClose() {
                AdLog.debug("reward video onAdClose");
            }
        };
    }

    /**
     * Never returns null: without a host listener, a new listener whose methods do nothing is
     * returned.
     */
    AdViewListener getListener() {
        if(listener != null) {
            return listener;
        }
        return new AdViewListener() {

            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdFailed(String reason) {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdClick(String info) {
            }

            @Override
            public void onSougouDismissed() {
            }
        };
    }

    /**
     * The id is always cached; saving and preloading happen only until onPreload has found an id
     * and turned preloadEnabled off.
     */
    public static void setAppId(Context context, String appId) {
        AppInfo.cacheAppId(context, appId);
        if(preloadEnabled) {
            AppInfo.saveAppId(context, appId);
            com.fenvezo.union.AdView.preLoad(context);
            com.fenvezo.union.AdView.setAppId(context, appId);
        }
    }

    /**
     * Sets the SDK up for the host: the Toutiao name and page theme, then the app id when it is
     * given (saving it pulls the poly config) and the preload.
     */
    public static void initSDK(Context context, InitSDKConfig config) {
        // The Toutiao name and theme are static and read only when a Toutiao source is initialised
        // later.
        setTTAdAppName(config.ttAppName);
        setTTAdLoadingPageTheme(config.ttAdLoadingPageTheme);
        // Without one, onPreload takes the saved id or the manifest's.
        if (AdUtil.isNotBlank(config.appId)) {
            setAppId(context, config.appId);
        }
        onPreload(context);
    }

    // 当应用界面销毁调用这个方法，例如在应用app的onDestroy()方法中调用这个方法
    public void onDestroyAd() {
        // Cleared first so later requestAlive checks fail, then every pending post is dropped,
        // including the timeout and SDK callbacks not yet delivered.
        requestAlive.set(false);
        mainHandler.removeCallbacksAndMessages(null);
        // Only the controller matching adSize is destroyed.
        switch (adSize) {
            case AdConfig.AD_TYPE_SPLASH:
            case AdConfig.AD_TYPE_FASTSPLASH:
                if (splashAd != null) {
                    splashAd.destroy();
                    splashAd = null;
                }
                break;
            case AdConfig.AD_TYPE_BANNER:
            case AdConfig.AD_TYPE_NATIVEBANNER:
                if (bannerAd != null) {
                    bannerAd.removeAdView();
                    bannerAd.destroy();
                    bannerAd = null;
                }
                break;
            case AdConfig.AD_TYPE_INTERSTITIAL:
            case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                break;
            case AdConfig.AD_TYPE_REWARDVIDEO:
                if (rewardAd != null) {
                    rewardAd.destroy();
                    rewardAd = null;
                }
                break;
        }
    }

    /**
     * pendingBannerCreate remembers a banner build that arrived while the view was detached.
     */
    boolean attachedToWindow=false,pendingBannerCreate=false;
    /**
     * Starts INVISIBLE and follows onWindowVisibilityChanged; getVisibility returns it in place of
     * the view's own visibility.
     */
    int windowVisibility = INVISIBLE;

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        if (bannerAd != null) {
            // The banner gets a refresh interval of 0 once the view leaves the window.
            bannerAd.setRefreshInterval(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        // Builds the deferred banner once, with the config and settings current at attach time.
        if (pendingBannerCreate) {
            pendingBannerCreate = false;
            bannerAd = new BannerAdController(context, this, config, floatWindowBanner, adSize
                    , adWidth, adHeight, bannerInterval, packageName);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        windowVisibility = visibility;
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Reads INVISIBLE until the window first reports a change, whatever setVisibility was given.
     */
    @Override
    public int getVisibility() {
        return windowVisibility;
    }

    /**
     * Lays the splash background over adContainer: on success the full-size image goes in, then
     * splashLayout above it; on failure requestAlive is cleared and the request fails.
     */
    private void showSplashImage(){
        File imageFile = null;
        try {
            if(AdUtil.isNotBlank(splashImagePath)) {
                imageFile = new File(splashImagePath);
            } else {
                // The union SDK returns whether an OTA splash is triggered and its image file; a
                // triggered splash with no usable file is reported as type 4. An exception here,
                // such as a null pair, leaves imageFile null and ends in the failure branch.
                Pair<Boolean, File> pair = com.fenvezo.union.AdView.getOTAbackImg(context, splashPackage);
                boolean isTrigger = pair.first;
                imageFile = pair.second;
                if(isTrigger && (imageFile == null || !imageFile.exists() || !imageFile.isFile())) {
                    reportLoadResult(4);
                }
            }
        } catch (Exception e) {
            AdLog.error(e);
        }

        if(imageFile != null && imageFile.exists() && imageFile.isFile()){
            // The daily limit is checked only for an OTA image, not for a path kept from an
            // earlier call; over the limit reports type 3.
            if(!AdUtil.isNotBlank(splashImagePath)
                    && !com.fenvezo.union.AdView.canShowOTAsplash(context, splashPackage)) {
                requestAlive.set(false);
                reportLoadResult(3);
                notifyAdFailed("超出今日展示上限");
                return;
            }
            // Kept so later calls reuse this file without the OTA lookup.
            splashImagePath = imageFile.getAbsolutePath();
            splashLayout = new LinearLayout(context);
            ImageView image = new ImageView(context);
            Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            image.setImageBitmap(bm);
            // Added first, so splashLayout, added next, sits above the image.
            adContainer.addView(image, new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Leaves 73.3 dp of the image visible at the bottom; at density 3.0 that is (int)
            // 219.9 = 219 px.
            params.setMargins(0, 0, 0, (int)(73.3* DeviceInfo.getDisplayMetrics(context).density));
            adContainer.addView(splashLayout, params);
        }else{
            // Also reached when a kept splashImagePath points to a file that no longer exists.
            requestAlive.set(false);
            notifyAdFailed("底图未准备好");
        }
    }
}
