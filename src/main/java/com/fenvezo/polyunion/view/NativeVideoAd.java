/*
 * Chooses an ad source for a native video slot and tries sources in turn until one loads or none
 * remain. AdUtil.selectAdSource picks a source, excluding pos ids already tried. Any source other
 * than "fenvezo" is first checked with AdUtil.requestAdSource, whose callbacks continue on the
 * main looper. initAndLoad configures the chosen SDK and creates a NativeVideoLoader, which
 * receives this object; requestOtherSDK records the current source as tried and picks the next. A
 * load deferred for lack of a size resumes only in setListener, so setRequestSize must be called
 * before setListener. Failures that happen before a listener is attached are kept in errorMessage
 * and reported by setListener.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.polyunion.listener.NativeVideoAdListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;

public final class NativeVideoAd {
    private String slotId = "";

    private String appId;
    private int requestWidth;
    private int requestHeight;
    /**
     * All source switching and SDK-check continuations are posted through this main-looper
     * handler.
     */
    private MainThreadHandler handler;
    NativeVideoAdListener listener;
    /**
     * Set when initAndLoad runs before a request size exists; setListener clears it and retries
     * the load.
     */
    private boolean pendingLoad = false;
    private boolean destroyed = false;
    private NativeVideoLoader videoLoader;
    private AdReportInfo adSlotInfo;
    /**
     * True while an external source check is outstanding. requestOtherSDK does nothing while it is
     * set.
     */
    private boolean otherSdkRequesting = false;
    /**
     * Pos ids of sources already tried, passed to selectAdSource on every retry. Entries are
     * only ever added.
     */
    private ArrayList<String> requestedSdks = new ArrayList<>();
    Context context;
    String realPkg = "";
    /**
     * A non-blank value is reported to the listener by setListener. It is not cleared there, so
     * each later setListener call reports it again.
     */
    private String errorMessage = "";

    /**
     * Adds no behavior of its own; it is used only to post runnables to the main looper.
     */
    private static class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public NativeVideoAd(Context context, String slotId, String realPkg) {
        this.handler = new MainThreadHandler(Looper.getMainLooper());
        this.appId = AppInfo.getAppId(context);
        // With no app id, construction stops before context and slotId are set, and no load is
        // started. The stored message reaches the listener in setListener.
        if (!AdUtil.isNotBlank(appId)) {
            errorMessage = "AppId is null!";
            return;
        }


        AppInfo.saveAppId(context, appId);
        com.fenvezo.union.AdView.preLoad(context);
        com.fenvezo.union.AdView.setAppId(context, appId);

        this.realPkg = realPkg;
        this.context = context;
        this.slotId = slotId;

        // When no source is selected, a default "fenvezo" entry for this slot is used so loading can
        // still go ahead.
        this.adSlotInfo = AdUtil.selectAdSource(this.context, this.slotId, AdConfig.AD_TYPE_NATIVEVIDEO, this.requestedSdks, -99, "error");
        if (this.adSlotInfo == null) {
            this.adSlotInfo = new AdReportInfo(appId, this.slotId, this.slotId, "error", 1.0F, 0, "fenvezo", "", "", "", "", false);
        }

        // A non-"fenvezo" source goes through the external SDK check first. Its callback continues
        // with initAndLoad or with the next source.
        if (!this.adSlotInfo.getPlatform().equals("fenvezo")) {
            this.otherSdkRequesting = true;
            AdUtil.requestAdSource(this.context, appId, this.slotId, this.adSlotInfo, this.sdkCallback);
        } else {
            initAndLoad();
        }
    }

    public NativeVideoAd(Context context, String slotId) {
        this(context, slotId, "");
    }

    /**
     * Releases the loader and drops pending callbacks; no new loader starts after this.
     */
    public void onDestroy() {
        destroyed = true;
        // SDK callbacks that arrive later still post runnables, but startLoading checks destroyed,
        // so no loader is created.
        handler.removeCallbacksAndMessages(null);
        if (this.videoLoader != null) {
            this.videoLoader.release();
            this.videoLoader = null;
        }
    }

    public void setRequestSize(int width, int height) {
        // Both values must be positive; otherwise the previous size is kept.
        if ((width > 0) && (height > 0)) {
            this.requestWidth = width;
            this.requestHeight = height;
        }
    }

    NativeVideoAdListener getListener() {
        return this.listener;
    }

    public void setListener(NativeVideoAdListener listener) {
        this.listener = listener;
        if (AdUtil.isNotBlank(errorMessage)) {
            getListener().onAdFailed(errorMessage);
        }

        if (this.pendingLoad) {
            this.pendingLoad = false;
            initAndLoad();
        }
    }

    /**
     * Example: the constructor picks "fenvezo" before any size is set, so this call only sets
     * pendingLoad. After setRequestSize(300, 200), the next setListener call runs it again and
     * loading starts.
     */
    private void initAndLoad() {
        // loading is deferred until a request size has been set
        if ((this.requestWidth == 0) || (this.requestHeight == 0)) {
            this.pendingLoad = true;
            return;
        }
        // Each source is given getAppId as its app id before loading. For "fenvezo" this
        // happens only when that value differs from the app's own id.
        if (this.adSlotInfo.getPlatform().equals("fenvezo")) {
            if (!this.adSlotInfo.getAppId().equals(appId)) {
                com.fenvezo.union.AdView.preLoad(context);
                com.fenvezo.union.AdView.setAppId(context, this.adSlotInfo.getAppId());
            }
        } else if (this.adSlotInfo.getPlatform().equals("baidu")) {
            com.baidu.mobads.AdView.setAppSid(context, this.adSlotInfo.getAppId());
        } else if (this.adSlotInfo.getPlatform().equals("toutiao")) {
            // Toutiao is initialised with the entry's app id plus display settings read from
            // AdView's static fields.
            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(this.adSlotInfo.getAppId())
                            .useTextureView(false)
                            .appName(AdView.currentAppName)
                            .paid(true)
                            .titleBarTheme(AdView.currentTTPageTheme)
                            .allowShowNotify(false)
                            .allowShowPageWhenScreenLock(false)
                            .directDownloadNetworkType(AdView.currentTTAllowNetworkTypes)
                            .supportMultiProcess(false)
                            .build());
        }

        startLoading();
    }

    /**
     * Any previous loader is released before being replaced, so at most one loader is held at a
     * time.
     */
    void startLoading() {
        if (destroyed)
            return;
        if (this.videoLoader != null)
            this.videoLoader.release();
        this.videoLoader = new NativeVideoLoader(this.context, this, this.adSlotInfo, this.requestWidth, this.requestHeight, this.realPkg);
    }

    protected void requestOtherSDK(final String reason) {
        AdLog.log("NativeVideoAd requestOtherSDK: " + reason);
        this.handler.post(new Runnable() {
            public void run() {
                // Skipped while an external check is running or when no source entry exists.
                if ((NativeVideoAd.this.adSlotInfo != null) && (!NativeVideoAd.this.otherSdkRequesting)) {
                    // The current pos id is recorded before selecting, so the source that just
                    // failed is excluded from the choice.
                    requestedSdks.add(NativeVideoAd.this.adSlotInfo.getPosId());
                    NativeVideoAd.this.adSlotInfo = AdUtil.selectAdSource(NativeVideoAd.this.context, NativeVideoAd.this.slotId, AdConfig.AD_TYPE_NATIVEVIDEO, requestedSdks, -99, "error");
                    if (NativeVideoAd.this.adSlotInfo == null) {
                        // Once the slot id itself is among the tried sources, the failure is
                        // reported, or stored until a listener is attached. Otherwise the default
                        // "fenvezo" entry is used.
                        if (requestedSdks.contains(slotId)) {
                            if (NativeVideoAd.this.listener != null) {
                                NativeVideoAd.this.listener.onAdFailed(reason);
                                return;
                            } else {
                                AdLog.log(reason);
                                errorMessage = reason;
                                return;
                            }
                        } else {
                            NativeVideoAd.this.adSlotInfo = new AdReportInfo(NativeVideoAd.this.appId, NativeVideoAd.this.slotId, NativeVideoAd.this.slotId, "error", 1.0F, 0, "fenvezo", "", "", "", "", false);
                        }
                    }
                    if (!NativeVideoAd.this.adSlotInfo.getPlatform().equals("fenvezo")) {
                        NativeVideoAd.this.otherSdkRequesting = true;
                        AdUtil.requestAdSource(NativeVideoAd.this.context, NativeVideoAd.this.appId, NativeVideoAd.this.slotId, NativeVideoAd.this.adSlotInfo, NativeVideoAd.this.sdkCallback);
                    } else {
                        NativeVideoAd.this.initAndLoad();
                    }
                }
            }
        });
    }

    /**
     * Each callback handles its result on the main looper, and every branch clears
     * otherSdkRequesting.
     */
    private AdView.SdkCheckCallback sdkCallback = new AdView.SdkCheckCallback() {
        @Override
        public void onOtherSdkOk(final int code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdLog.debug("NativeVideoAd onOtherSDKOK: ");
                    otherSdkRequesting = false;
                    // The check's code is stored on the entry before loading starts with it.
                    adSlotInfo.setErrorCode(code);
                    initAndLoad();
                }
            });
        }

        @Override
        public void onOtherSdkFailed(final int code) {
            AdLog.debug("NativeVideoAd onOtherSDKFailed: " + "error_code: " + code);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adSlotInfo.setErrorCode(code);
                    // Cleared before requestOtherSDK runs, because that method skips its work
                    // while a check is flagged as running.
                    otherSdkRequesting = false;
                    requestOtherSDK("error_code: " + code);
                }
            });
        }

        @Override
        public void onNetworkFailed() {
            AdLog.debug("NativeVideoAd onNetworkFailed: ");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A network failure ends the attempt without trying another source.
                    otherSdkRequesting = false;
                    if (listener != null) {
                        listener.onAdFailed("Network Failed");

                    } else {
                        errorMessage = "Network Failed";
                    }

                }
            });
        }
    };
}
