/*
 * Loads native feed ads by choosing an ad source for the slot and, when a source fails, moving on
 * to the next one until one works, none are left, or the time limit passes. setListener starts the
 * chain: requestConfig checks the app id and asks for a criteria id, onConfigLoaded selects a
 * source, non-in-house platforms first pass a source check, initOtherSdk initialises that
 * platform's SDK, and startAdLoader gives the source to a NativeAdLoader. Callback work is posted
 * to a main-looper Handler, so adConfig, adResults, fenvezoResult and otherSdkLoading are changed
 * on the main thread. Each source that was tried is recorded in adResults, which reportResult
 * sends as one route string, while reportRequest sends request events; both build their URLs on a
 * shared thread pool.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.polyunion.bean.AdSourceInfo;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.qq.e.comm.managers.GDTADManager;
import com.sogou.feedads.api.AdClient;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 信息流广告
 */

public final class NativeAd {

    Context context;
    /**
     * Set from the criteria check, or to -99 when that check is skipped; appended to every report
     * URL.
     */
    private int criteriaId;

    private String appId;
    private String slotId;
    private AdReportInfo adConfig;
    /**
     * Only one loader exists at a time; startAdLoader and onDestroy destroy the previous one.
     */
    private NativeAdLoader adLoader;
    NativeAdsListener listener;
    private AdRequestConfig adRequestConfig;
    /**
     * True while a source check started by requestAdSource is pending; requestOtherSDK does
     * nothing until an otherSdkCallback method clears it.
     */
    private boolean otherSdkLoading = false;
    /**
     * Position ids of the sources already tried, passed to selectAdSource on each pick; it only
     * grows over this object's lifetime.
     */
    private ArrayList<String> requestedSources = new ArrayList<String>();

    /**
     * Runs posted tasks on the main looper; handleMessage adds nothing, so the handler is used
     * only through post and postDelayed.
     */
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());
    AtomicBoolean canRequest = new AtomicBoolean(true);			//超时后置为false
    long timeoutMillis = 5000; 									//默认5s检查超时

    ArrayList<AdSourceInfo> adResults; 	//所有的广告源列表，成功和失败源都保存到列表
    AdSourceInfo fenvezoResult;			//当前广告源的上报信息
    /**
     * Stays "error" until the criteria check returns a search id; onCriteriaSkipped leaves it
     * unchanged.
     */
    private String sdkSearchId = "error";

    /**
     * Reads the app id stored by AppInfo and copies the timeout and slot id out of the config;
     * nothing is requested until setListener is called.
     */
    public NativeAd ( Context context, AdRequestConfig adRequestConfig ) {
        appId = AppInfo.getAppId(context);
        this.context = context;
        this.adRequestConfig = adRequestConfig;
        timeoutMillis = adRequestConfig.getRequestTimeOutMillis();  	//默认5s检查超时
        slotId = adRequestConfig.getSlotId();
    }

    private static class MainHandler extends Handler {


        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private void notifyFailed(String reason){
        if(listener != null){
            listener.onAdFailed(reason);
        }
    }

    /**
     * Cached per instance: each is fetched on the first report and fetched again as long as it is
     * still blank.
     */
    String otherDspParams = "";
    String reqTemplate = "";
    String resTemplate = "";

    /**
     * 广告请求上报
     * @param type 请求类型，作为type参数上报
     */
    private void reportRequest(final int type) {
        // Always 0 here; it is only used when the shared sdkJson is still blank.
        int errorCode = 0;


        if(!AdUtil.isNotBlank(reqTemplate)){
            reqTemplate = AdUtil.getRealReqTrackUrl(context, slotId);
        }

        // AdUtil.sdkJson is static, so once filled it is reused by every later NativeAd, whatever
        // its slot.
        if(!AdUtil.isNotBlank(AdUtil.sdkJson)){
            AdUtil.sdkJson = com.fenvezo.union.AdView.getOtherSDKCheckJson(context,appId, slotId, errorCode);
        }
        if(!AdUtil.isNotBlank(otherDspParams)){
            otherDspParams = com.fenvezo.union.AdView.getOtherDspReqparams(context, slotId, adRequestConfig.getRealPkg());
        }

        // Nothing is sent when no template is available or it lacks the REQ marker.
        if(!AdUtil.isNotBlank(reqTemplate)){
            return;
        }

        if(!reqTemplate.contains("REQ")){
            return;
        }

        // The URL is assembled on the pool thread, so it uses the sdkSearchId and criteriaId
        // current when the task runs, not when it was queued.
        com.fenvezo.union.AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                String url = AdUtil.replaceIdMacros(reqTemplate);
                url = url.replace("packagename", adRequestConfig.getRealPkg());
                url = url.replace("req_param_sub", otherDspParams);
                // type is 0 when the config arrives and 1 when the chain ends on a timeout, e.g.
                // ...&type=1&sdksearchid=error&...&criteriaId=-99 when the criteria check was
                // skipped.
                AdUtil.httpGet(context, url
                        + "&type="+type + "&sdksearchid=" + sdkSearchId + "&sdk_ver=3.3.4&criteriaId="+criteriaId);
            }
        });
    }


    /**
     * 结果上报
     * @param isSuccess true 成功 false 失败
     */
    void reportResult(final boolean isSuccess){

        if(!AdUtil.isNotBlank(resTemplate)){
            resTemplate = AdUtil.getRealResTrackUrl(context, slotId);
        }

       
        if(!AdUtil.isNotBlank(AdUtil.sdkJson)){
            AdUtil.sdkJson = com.fenvezo.union.AdView.getOtherSDKCheckJson(context,appId, slotId, 0);
        }
        if(!AdUtil.isNotBlank(otherDspParams)){
            otherDspParams = com.fenvezo.union.AdView.getOtherDspReqparams(context, slotId, adRequestConfig.getRealPkg());
        }

        if(!AdUtil.isNotBlank(resTemplate)){
            return;
        }

        // Returns before the success entry below is added, so with no usable template adResults is
        // left unchanged as well.
        if(!resTemplate.contains("RES")){
            return;
        }

        // On success, a "success" entry for the current source is appended before sending. A
        // sourceId of 0 is labelled FenveZo; any other sourceId uses the number as text.
        if(isSuccess && fenvezoResult!=null && adConfig != null){
            AdSourceInfo info = new AdSourceInfo(fenvezoResult.getAppId(), fenvezoResult.getAppKey(), "", "FenveZo");
            info.setToken("success");
            if(adConfig.getSourceId() == 0){
                info.setSourceName("FenveZo");
            }else{
                info.setSourceName(""+adConfig.getSourceId());
            }
            adResults.add(info);
        }

        com.fenvezo.union.AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                String url = AdUtil.replaceIdMacros(resTemplate);
                url = url.replace("packagename", adRequestConfig.getRealPkg());
                url = url.replace("req_param_sub", otherDspParams);
                // The placeholder becomes the literal text true or false.
                url = url.replace("is_return_sub", ""+ isSuccess);

                StringBuilder paramBuilder = new StringBuilder();
                url += "&route=";
                // Example: two entries give [a1_k1_t1(FenveZo)]__[a2_k2_success(12)], with "__"
                // only between entries; an empty or null adResults leaves route= empty.
                for(int i=0;adResults!=null && i<adResults.size();++i){
                    AdSourceInfo info = adResults.get(i);
                    paramBuilder.append("[").append(info.getAppId()).append("_")
                            .append(info.getAppKey()).append("_")
                            .append(info.getToken()).append("(")
                            .append(info.getSourceName()).append(")]");
                    if(i < adResults.size() -1){
                        paramBuilder.append("__");
                    }
                }

                AdUtil.httpGet(context, url + paramBuilder.toString() + "&sdksearchid=" + sdkSearchId + "&sdk_ver=3.3.4&criteriaId="+criteriaId);
            }
        });
    }

    /**
     * Exceptions thrown while starting are only logged, so the listener receives no failure
     * callback for them.
     */
    private void requestConfig(){
    	try{
	    	if(!AdUtil.isNotBlank(appId)){
	    		notifyFailed("应用ID为空");
	    		return;
	    	}
	    	
	    	// The app id is saved and applied before any source is chosen; initOtherSdk later
	    	// compares each in-house source's app id against this stored value.
	    	AppInfo.saveAppId(context, appId);
	    	com.fenvezo.union.AdView.preLoad(context);
	    	com.fenvezo.union.AdView.setAppId(context, appId);
	    	
	    	// Each request starts open. The timeout only clears canRequest and does not notify
	    	// anyone. The failure surfaces at the next initOtherSdk or requestOtherSDK step.
	    	canRequest.set(true);
	    	mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canRequest.set(false);
				}
			}, timeoutMillis);
	    	
	    	// Both callbacks move to the main thread before touching fields, so onConfigLoaded
	    	// always runs there.
	    	AdUtil.checkCriteriaId(context, appId, adRequestConfig.getSlotId(), adRequestConfig.getRealPkg(), new AdView.CriteriaCallback(){

	            @Override
	            public void onCriteriaResult(final int criteriaId, final String searchId) {
	                mainHandler.post(new Runnable() {
						@Override
						public void run() {
							NativeAd.this.criteriaId = criteriaId;
		                    sdkSearchId = searchId;
		                    onConfigLoaded();
						}
	                });
	            }

	            @Override
				public void onCriteriaSkipped(){
	            	mainHandler.post(new Runnable() {
						@Override
						public void run() {
							criteriaId = -99;
		                    onConfigLoaded();
						}
	                });
	            }
	    		
	    	});
    	}catch(Exception e){
    		AdLog.error(e);
    	}
    }

    private void onConfigLoaded(){
    	// The request is reported before selection, so it is sent even when no source is found.
    	reportRequest(0);
    	
		 //选取广告源
        adConfig = AdUtil.selectAdSource(context, adRequestConfig.getSlotId(), 4, requestedSources, criteriaId, sdkSearchId);

        // No source at all: the route is sent as it stands, possibly empty, and the listener gets
        // "No Config".
        if (adConfig == null) {
        	reportResult(false);
            notifyFailed("No Config");
            return;
        }
        
        if(adResults == null) {
        	adResults = new ArrayList<AdSourceInfo>();
        }
        // This entry is added to adResults only once the source's outcome is known, in
        // requestOtherSDK, onNetworkFailed or initOtherSdk.
        fenvezoResult = new AdSourceInfo(adConfig.getAppId(), adConfig.getPosId(), "", "FenveZo");
    	
        // Non-"fenvezo" sources wait for requestAdSource. While otherSdkLoading is true,
        // requestOtherSDK returns early.
        if(!adConfig.getPlatform().equals("fenvezo")){
        	otherSdkLoading = true;
            AdUtil.requestAdSource(context, appId, 
            		adRequestConfig.getSlotId(), adConfig, otherSdkCallback);
        }else{
            initOtherSdk();
        }
    }

    /**
     * Each method moves to the main thread and clears otherSdkLoading, which lets requestOtherSDK
     * proceed again.
     */
    private AdView.SdkCheckCallback otherSdkCallback = new AdView.SdkCheckCallback() {
    	@Override
		public void onOtherSdkOk(final int errorCode) {
    		mainHandler.post(new Runnable() {
				@Override
				public void run() {
					AdLog.debug("NativeAd onOtherSDKOK: ");
					otherSdkLoading = false;
					// The check's error code stays on the source; requestOtherSDK labels the entry
					// FenveZo when it is positive.
					adConfig.setErrorCode(errorCode);
	                initOtherSdk();
				}
        	});
        }

        @Override
		public void onOtherSdkFailed(final int errorCode) {
            AdLog.debug("NativeAd onOtherSDKFailed: error_code: " + errorCode);
            mainHandler.post(new Runnable() {
				@Override
				public void run() {
					adConfig.setErrorCode(errorCode);
					// The failed check is reported on the source itself before falling back to
					// another one.
					adConfig.reportRequestAsync(context, false, adRequestConfig.getRealPkg(), "fenvezo sdkcheck limit");
					// This has to be cleared before requestOtherSDK's posted task runs, or that
					// task returns without trying another source.
					otherSdkLoading = false;
	                requestOtherSDK("error_code: " + errorCode);
				}
        	});
        }

        // A network failure ends the chain: no other source is tried.
        @Override
		public void onNetworkFailed() {
			AdLog.debug("NativeAd onNetworkFailed: ");
            mainHandler.post(new Runnable() {
				@Override
				public void run() {
					otherSdkLoading = false;
					// adResults is non-null here because it is created before requestAdSource is
					// called.
					if(fenvezoResult != null) {
						fenvezoResult.setToken("Network Failed");
						fenvezoResult.setSourceName("FenveZoSDK");
						adResults.add(fenvezoResult);
					}
					reportResult(false);
					notifyFailed("Network Failed");
				}
        	});
        }
    };

    /**
     * These three hooks pass the host's touch and scroll events to AdClient only while the current
     * source's platform is "sougou"; otherwise they do nothing.
     */
    public void onSougouNativeAdTouch(MotionEvent e) {
        if (adConfig == null || !"sougou".equals(adConfig.getPlatform())) {
            return;
        }
        AdClient.onTouch(e);
    }

    public void onSougouScrollStateChanged(View view, int newState) {
        if (adConfig == null || !"sougou".equals(adConfig.getPlatform())) {
            return;
        }

        AdClient.onScrollStateChanged(view, newState);

    }

    public void onSougouScroll() {
        if (adConfig == null || !"sougou".equals(adConfig.getPlatform())) {
            return;
        }

        // Scroll events are forwarded only once a loader exists, unlike touch and scroll-state
        // events.
        if(adLoader != null){
            AdClient.onScroll();
        }
    }

    NativeAdsListener getListener() {
        return listener;
    }

    /**
     * Null is ignored; every non-null call starts a new request chain, so calling it twice
     * requests twice.
     */
    public void setListener(NativeAdsListener listener) {
        if (listener == null) {
            return;
        }

        this.listener = listener;
        requestConfig();
    }
    
    private void initOtherSdk(){
    	// canRequest is false after the timeout, after onDestroy, or after requestOtherSDK ran out
    	// of options; the load then ends here with a type 1 request report and a failure.
    	if(!canRequest.get()) {
    		reportRequest(1);
    		if(fenvezoResult != null) {
    			// If nothing has been recorded yet, the current source becomes the timeout entry;
    			// otherwise, or when there is no current source, a generic SDK_TIMEOUT entry is
    			// appended.
    			if(adResults==null || adResults.size()==0) {
	    			adResults = new ArrayList<AdSourceInfo>();
	    			fenvezoResult.setSourceName("FenveZoSDK");
	    			fenvezoResult.setToken("sdkcheck频次校验超时");		//用于区分超时
	    			adResults.add(fenvezoResult);
	    			reportResult(false);
	    			notifyFailed("请求超时");
       				return;
    			}
    		}
    		
    		AdSourceInfo result = new AdSourceInfo(appId, slotId, "SDK_TIMEOUT", "FenveZoSDK");
    		if(adResults==null) {
    			adResults = new ArrayList<AdSourceInfo>();
    		}
    		adResults.add(result);
    		reportResult(false);
    		notifyFailed("请求超时");
    		return;
    	}
    	
        // The "fenvezo" source re-initialises only when its app id differs from the stored one.
        if (adConfig.getPlatform().equals("fenvezo")) {
            if(!adConfig.getAppId().equals(AppInfo.getAppId(context))){
            	com.fenvezo.union.AdView.preLoad(context);
            	com.fenvezo.union.AdView.setAppId(context, adConfig.getAppId());
            }
        } else if (adConfig.getPlatform().equals("baidu")) {
            com.baidu.mobads.AdView.setAppSid(context, adConfig.getAppId());

        } else if (adConfig.getPlatform().equals("gdt")) {
            GDTADManager.getInstance().initWith(context.getApplicationContext(), adConfig.getAppId());

        } else if (adConfig.getPlatform().equals("sougou")) {
            AdClient.init(context.getApplicationContext());

        } else if (adConfig.getPlatform().equals("toutiao")){
            // The app name, title-bar theme and allowed download network types come from static
            // fields on polyunion AdView, so they must be set there before a load reaches this
            // point.
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(adConfig.getAppId())
                    .useTextureView(true) //使用TextureView控件播放视频
                    .appName(com.fenvezo.polyunion.view.AdView.currentAppName)
                    .paid(true)
                    .titleBarTheme(com.fenvezo.polyunion.view.AdView.currentTTPageTheme)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                    .directDownloadNetworkType(com.fenvezo.polyunion.view.AdView.currentTTAllowNetworkTypes) //允许直接下载的网络状态集合
                    .supportMultiProcess(false)//是否支持多进程，true支持
                    .build());

        }else if (adConfig.getPlatform().equals("kuaishou")){
            //配置Sdk相关信息
            SdkConfig sdkConfig = new SdkConfig.Builder()
                    .appId(adConfig.getAppId())
                    .showNotification(true)
                    .debug(false)
                    .build();
            KsAdSDK.init(context, sdkConfig);
        }

        // Reached for every platform, including unrecognised ones, which get no SDK
        // initialisation.
        startAdLoader();
    }

    void startAdLoader(){
        if(adLoader != null) {
            adLoader.destroy();
        }

        // The loader is given this NativeAd along with the current adConfig and the request
        // options.
        adLoader = new NativeAdLoader(context, NativeAd.this, adConfig, adRequestConfig);
    }

    /*
     * 当前广告源失败后，尝试选取下一个广告源
     */
    protected void requestOtherSDK(final String reason) {
        AdLog.info("NativeAd requestOtherSDK: " + reason);

        // Posted so it runs on the main thread after pending callbacks; it does nothing while a
        // source check is pending or before any source has been chosen.
        mainHandler.post(new Runnable() {
			@Override
			public void run() {
		        if (adConfig == null || otherSdkLoading) return;
		        
		        if(fenvezoResult != null) {
					fenvezoResult.setToken(reason);
					// A positive error code is labelled FenveZo, whatever the sourceId.
					if(adConfig.getErrorCode() > 0) {
						fenvezoResult.setSourceName("FenveZo");
					}else {
						if(adConfig.getSourceId() == 0){
	    					fenvezoResult.setSourceName("FenveZo");
	    				}else{
	    					fenvezoResult.setSourceName(""+adConfig.getSourceId());
	    				}
					}
					// adResults is non-null whenever fenvezoResult is set, because both are created
					// together.
					adResults.add(fenvezoResult);
		        }
		        
		        // Timed out: record SDK_TIMEOUT and stop, passing the caller's reason to the
		        // listener.
		        if(!canRequest.get()) {
		        	AdSourceInfo result = new AdSourceInfo(appId, slotId, "SDK_TIMEOUT", "FenveZoSDK");
		    		if(adResults==null) {
		    			adResults = new ArrayList<AdSourceInfo>();
		    		}
		    		adResults.add(result);
		    		reportRequest(1);
		    		reportResult(false);
		    		notifyFailed(reason);
		    		return;
		        }

		        //判断是否开启多联盟尝试开关
		        if(!adRequestConfig.isTryOtherSources()){
		        	// With fallback switched off, closing canRequest makes any later step end as a
		        	// timeout.
		        	canRequest.set(false);
		        	reportResult(false);
		            notifyFailed(reason);
		            return;
		        }

		        // Example: if the source with posId p1 fails, requestedSources becomes [p1] before
		        // the next pick; a later failure on p2 makes it [p1, p2].
		        requestedSources.add(adConfig.getPosId());
		        adConfig = AdUtil.selectAdSource(context, slotId, 4, requestedSources, criteriaId, sdkSearchId);

		        // No source left: stop and report the whole route collected so far.
		        if (adConfig == null ) {
		        	canRequest.set(false);
		        	reportResult(false);
		            notifyFailed(reason);
		            return;
		        }

		        if(adResults == null) {
		        	adResults = new ArrayList<AdSourceInfo>();
		        }
		        // A fresh entry for the new source; the previous one is already in adResults.
		        fenvezoResult = new AdSourceInfo(adConfig.getAppId(), adConfig.getPosId(), "", "FenveZo");

		        // Same branch as onConfigLoaded: non-in-house platforms pass the source check
		        // before their SDK is initialised.
		        if(!adConfig.getPlatform().equals("fenvezo")){
		        	otherSdkLoading = true;
		            AdUtil.requestAdSource(context, appId, slotId, adConfig, otherSdkCallback);
		        }else{
		            initOtherSdk();
		        }
			}
        });
    }

    /**
     * Closing canRequest makes any later step of the chain end as a timeout; the current loader is
     * then destroyed.
     */
    public void onDestroy() {
        canRequest.set(false);
        if(adLoader != null) {
            adLoader.destroy();
        }
    }
}
