/*
 * Requests one interstitial from the ad network that adInfo names and forwards that network's
 * show, click, dismiss and failure callbacks to adContainer's listener, reporting events through
 * adInfo. The constructor converts the size to pixels, records whether a normal or popup show was
 * asked for, and starts the load at once. Load failures go to adContainer.requestOtherSDK so
 * another source can be tried. When the ad becomes usable (for sougou, right after its view is
 * built) a runnable posted to the main looper marks it ready and, if a show request is pending and
 * at most 10 s old, runs showInterstitial or showInterstitialPopup. Those runnables and the show
 * methods share the flags pendingShowInterstitial, pendingShowPopup, adReady, requestTime and
 * shown, and destroy drops any runnable still queued.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.fenvezo.union.util.DeviceInfo;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsFullScreenVideoAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.view.InsertADView;

import java.util.List;

/**
 * Loads one interstitial from adInfo's platform. It relays its callbacks
 * to adContainer's listener and hands failures to requestOtherSDK. A show asked for before the ad
 * is ready is kept for 10 s.
 */
class InterstitialAdManager {
    /**
     * Supplies the pos id, app id and platform, and receives the request, show, click and close
     * reports; loadByPlatform also stamps its start time on it.
     */
    AdReportInfo adInfo;

    private Context context;
    private String adSlotId;
    private AdView adContainer;
    private String platform;
    private com.fenvezo.union.AdView adView;
    private InterstitialAd baiduInterstitialAd;
    private UnifiedInterstitialAD gdtInterstitialAd;
    private TTInteractionAd toutiaoInteractionAd;
    private TTNativeExpressAd toutiaoExpressAd;
    private InsertADView sougouInsertAdView;
    private KsFullScreenVideoAd kuaishouFullScreenAd;

    private int adSize = -1;
    /**
     * Pixel sizes: the constructor's dp width and height times the display density, so 300 dp at
     * density 2.0 gives 600. The fenvezo and sougou branches use these, while toutiao uses the dp
     * pair below.
     */
    private int adWidth = 0;
    private int adHeight = 0;
    private int expressWidth = 0;  // DP，用于头条express广告
    private int expressHeight = 0; // DP，用于头条express广告
    private boolean ready = false;
    /**
     * Time of the last Baidu click that was reported. It starts at zero, so the first click always
     * passes the 200 ms check.
     */
    private long lastClickTime;

    // 中转逻辑
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a show was asked for before the ad was ready, and cleared by resetState. If both
     * are set, the normal interstitial is the one acted on.
     */
    private boolean pendingShowInterstitial = false;
    private boolean pendingShowPopup = false;
    /**
     * Set only inside the posted ready runnables and cleared by resetState, so it is false again
     * after every show.
     */
    private boolean adReady = false;
    /**
     * Moment the pending show was requested. Zero means nothing is pending, and a ready runnable
     * then only marks the ad ready and waits for an explicit show call.
     */
    private long requestTime = 0;
    /**
     * Set once a show has gone out. While it is true, show calls made before readiness are
     * dropped. loadByPlatform clears it.
     */
    private boolean shown = false;

    String realPkg = "";

    /**
     * width and height are in dp. INTERSTIALAD_SHOW_TYPE1 defers a normal show and
     * INTERSTIALAD_SHOW_TYPE2 a popup show. Any other mode leaves requestTime at 0, so the ad only
     * loads and waits for showInterstitial or showInterstitialPopup.
     */
    InterstitialAdManager(Context context, AdView adContainer, AdReportInfo adInfo, int width, int height, int adSize, int mode, String realPkg) {
        // A null or blank pos id fails at once and leaves every field unset. The instance
        // then loads nothing, and destroy only clears the handler.
        if (adInfo.getPosId() == null || "".equals(adInfo.getPosId().trim())) {
            adContainer.getListener().onAdFailed("adslotid is null");
            return;
        }

        // Density converts the dp arguments to the pixel sizes that fenvezo and sougou take.
        float density = DeviceInfo.getDisplayMetrics(context).density;
        this.context = context;
        this.realPkg = realPkg;
        this.adSize = adSize;


        adSlotId = adInfo.getPosId();
        this.adContainer = adContainer;

        this.adInfo = adInfo;
        platform = adInfo.getPlatform();

        // The cast truncates toward zero: 100 dp at density 2.75 gives 275 px, and 101 dp gives
        // 277 (277.75 truncated).
        adWidth = (int) (width * density);
        adHeight = (int) (height * density);
        expressWidth = width;  // 保存DP尺寸给头条express广告使用
        expressHeight = height;

        // 记录模式并立即开始请求
        if (mode == AdView.INTERSTIALAD_SHOW_TYPE1) {
            // Starting requestTime here opens the 10 s window in which a ready callback may still
            // perform this deferred show.
            pendingShowInterstitial = true;
            requestTime = System.currentTimeMillis();
        } else if (mode == AdView.INTERSTIALAD_SHOW_TYPE2) {
            pendingShowPopup = true;
            requestTime = System.currentTimeMillis();
        }

        // Loading starts inside the constructor, so network callbacks can arrive as soon as it
        // returns. The pending flags above must therefore be set first.
        loadByPlatform();
    }

    /**
     * Clears shown, stamps the start time, then builds and loads the ad object for the platform. A
     * platform string that matches no case builds nothing, so no callback ever reaches the
     * listener.
     */
    private void loadByPlatform() {
        shown = false;
        adInfo.setStartTime(System.currentTimeMillis());
        switch (platform) {
            case "fenvezo":
                // The fenvezo view gets the NativeInterstial size and realPkg. It is shown through
                // showNativeInterstialAd with a mode code.
                adView = new com.fenvezo.union.AdView(context, AdSize.NativeInterstial, adSlotId, realPkg);
                if (adWidth > 0 && adHeight > 0) {
                    // Sets the size by slot id, and only when both pixel sizes are positive;
                    // otherwise the view keeps whatever size it would use by default.
                    com.fenvezo.union.AdView.setAdSize(adSlotId, adWidth, adHeight);
                }
                adView.setListener(new AdViewListener() {
                    @Override
                    public void onAdSwitch() {
                        adContainer.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow() {
                        adContainer.getListener().onAdShow();
                    }

                    @Override
                    public void onAdReady() {
                        // The route is reported as successful before the listener hears onAdReady.
                        // The same order is kept in every other branch.
                        adContainer.reportRoute(true);
                        adContainer.getListener().onAdReady();
                        // 中转显示
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main looper, so adReady and the pending flags are
                                // updated there and not inside the SDK callback.
                                adReady = true;
                                long now = System.currentTimeMillis();
                                if (requestTime == 0) return;
                                // Request at t = 0 and ready at t = 12 000 ms: 12 000 > 10 000, so
                                // nothing is shown. The pending flag stays set and adReady stays
                                // true, so a later show call displays at once.
                                if (requestTime > 0 && (now - requestTime) > 10000) return;
                                if (pendingShowInterstitial) {
                                    // adReady is now true, so showInterstitial resets the flags
                                    // and shows. The resetState and shown that follow repeat what
                                    // it already did.
                                    showInterstitial();
                                    resetState();
                                    shown = true;
                                } else if (pendingShowPopup) {
                                    showInterstitialPopup();
                                    resetState();
                                    shown = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailed(String message) {
                        // The failure goes to requestOtherSDK and not to the listener. No request
                        // report is sent from this branch.
                        adContainer.requestOtherSDK(message);
                    }

                    @Override
                    public void onAdDismissed() {
                        adContainer.getListener().onAdDismissed();
                        // The close report follows the listener's onAdDismissed, as in every other
                        // branch.
                        adInfo.reportCloseAsync(context, realPkg);
                    }

                    @Override
                    public void onAdClick(String message) {
                        adContainer.getListener().onAdClick(message);
                    }

                    // Skip and play-completed events from the fenvezo view are ignored.
                    @Override
                    public void onAdSkip() {
                    }

                    @Override
                    public void onPlayCompleted() {
                    }
                });

                // For fenvezo the show call is issued before any ready callback. It records the
                // pending mode and calls showNativeInterstialAd, and the ready relay later calls
                // it again through the ready path.
                if (pendingShowInterstitial) {
                    showInterstitial();
                } else if (pendingShowPopup) {
                    showInterstitialPopup();
                }
                break;
            case "sougou":
                // Builds the sougou insert view from the app id and pos id, with template 903
                // sized in pixels, and makes it cancelable.
                sougouInsertAdView = AdClient.newClient()
                        .pid(adInfo.getAppId())
                        .mid(adInfo.getPosId())
                        .addAdTemplate(903, adWidth, adHeight)
                        .create()
                        .with()
                        .getInsertADView(context)
                        .cancelable(true);
                sougouInsertAdView.setAdViewListener(new com.sogou.feedads.api.AdViewListener() {
                    @Override
                    public void onSuccess() {
                        // A single success callback covers both the request and the show, so the
                        // listener gets onAdShow here but never onAdReady from sougou.
                        adContainer.reportRoute(true);
                        adInfo.reportRequestAsync(context, true, realPkg, "");
                        adInfo.reportShowAsync(context, realPkg);
                        adContainer.getListener().onAdShow();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // The exception message is used both for the report and for the fallback
                        // reason.
                        adInfo.reportRequestAsync(context, false, realPkg, "onFailed: " + e.getMessage());
                        adContainer.requestOtherSDK("onFailed: " + e.getMessage());
                    }

                    @Override
                    public void onAdClick() {
                        adInfo.reportClickAsync(context, realPkg);
                        adContainer.getListener().onAdClick("");
                    }

                    @Override
                    public void onClose() {
                        adContainer.getListener().onAdDismissed();
                        adInfo.reportCloseAsync(context, realPkg);
                    }
                });

                // Posted right after the view is built, not on success. adReady therefore becomes
                // true on the next main-looper pass, and a pending show then calls getAd on the
                // view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adReady = true;
                        long now = System.currentTimeMillis();
                        if (requestTime == 0) return;
                        if (requestTime > 0 && (now - requestTime) > 10000) return;
                        if (pendingShowInterstitial) {
                            showInterstitial();
                            resetState();
                            shown = true;
                        } else if (pendingShowPopup) {
                            showInterstitialPopup();
                            resetState();
                            shown = true;
                        }
                    }
                });
                break;
            case "toutiao":
                loadToutiaoAd();
                break;
            case "baidu":
                AdLog.debug("Baidu SDK interstialAD request...");
                // The Baidu ad is built with the slot id only, and loadAd below starts the
                // request.
                baiduInterstitialAd = new InterstitialAd(context, adSlotId);
                baiduInterstitialAd.setListener(new InterstitialAdListener() {

                    @Override
                    public void onAdReady() {
                        AdLog.debug("Baidu SDK interstialAD onAdReady");
                        adContainer.reportRoute(true);
                        // Request success is reported on readiness. The show report waits for
                        // onAdPresent.
                        adInfo.reportRequestAsync(context, true, realPkg, "");

                        adContainer.getListener().onAdReady();
                        // 中转显示
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adReady = true;
                                long now = System.currentTimeMillis();
                                if (requestTime == 0) return;
                                if (requestTime > 0 && (now - requestTime) > 10000) return;
                                if (pendingShowInterstitial) {
                                    showInterstitial();
                                    resetState();
                                    shown = true;
                                } else if (pendingShowPopup) {
                                    showInterstitialPopup();
                                    resetState();
                                    shown = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdPresent() {
                        AdLog.debug("Baidu SDK interstialAD onAdPresent");
                        adContainer.getListener().onAdShow();
                        adInfo.reportShowAsync(context, realPkg);
                    }

                    @Override
                    public void onAdClick(InterstitialAd ad) {
                        AdLog.debug("Baidu SDK interstialAD onAdClick");
                        adContainer.getListener().onAdClick("");
                        // The listener hears every click, but only clicks 200 ms or more after the
                        // last reported one are reported. With clicks at 1000, 1150 and 1250 ms,
                        // the second is skipped (150 ms) and the third is reported (250 ms after
                        // 1000).
                        if (System.currentTimeMillis() - lastClickTime < 200) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        adInfo.reportClickAsync(context, realPkg);
                    }

                    @Override
                    public void onAdDismissed() {
                        AdLog.debug("Baidu SDK interstialAD onAdDismissed");
                        adContainer.getListener().onAdDismissed();
                        adInfo.reportCloseAsync(context, realPkg);
                    }


                    @Override
                    public void onAdFailed(String message) {
                        AdLog.debug("Baidu SDK interstialAD onAdFailed: " + message);

                        // The request failure is reported before falling back, with the same
                        // reason text.
                        adInfo.reportRequestAsync(context, false, realPkg, "onAdFailed: " + message);
                        adContainer.requestOtherSDK("onAdFailed: " + message);
                    }
                });
                baiduInterstitialAd.loadAd();
                break;
            case "gdt":
                // The context is cast to Activity, so with any other Context this branch throws
                // ClassCastException.
                gdtInterstitialAd = new UnifiedInterstitialAD((Activity) context, adInfo.getAppId(), adSlotId,
                        new UnifiedInterstitialADListener() {
                            @Override
                            public void onADReceive() {
                                adContainer.reportRoute(true);
                                adInfo.reportRequestAsync(context, true, realPkg, "");
                                adContainer.getListener().onAdReady();
                                // 中转显示
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adReady = true;
                                        long now = System.currentTimeMillis();
                                        if (requestTime == 0) return;
                                        if (requestTime > 0 && (now - requestTime) > 10000) return;
                                        if (pendingShowInterstitial) {
                                            showInterstitial();
                                            resetState();
                                            shown = true;
                                        } else if (pendingShowPopup) {
                                            showInterstitialPopup();
                                            resetState();
                                            shown = true;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onVideoCached() {

                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                // The error code and message are joined with no separator, so code
                                // 5004 and message "x" give "onNoAD: 5004x".
                                adInfo.reportRequestAsync(context, false, realPkg, "onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
                                adContainer.requestOtherSDK("onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
                            }

                            @Override
                            public void onADOpened() {
                            }

                            @Override
                            public void onADExposure() {
                                // Exposure, not onADOpened, is treated as the show event for GDT.
                                adContainer.getListener().onAdShow();
                                adInfo.reportShowAsync(context, realPkg);
                            }

                            @Override
                            public void onADClicked() {
                                adContainer.getListener().onAdClick("");
                                adInfo.reportClickAsync(context, realPkg);
                            }

                            @Override
                            public void onADLeftApplication() {
                            }

                            @Override
                            public void onADClosed() {
                                adContainer.getListener().onAdDismissed();
                                adInfo.reportCloseAsync(context, realPkg);
                            }
                        });
                // Loading starts after the listener is attached, so onADReceive or onNoAD follows
                // asynchronously.
                gdtInterstitialAd.loadAD();
                break;
            case "kuaishou":
                loadKuaishouAd();
                break;
        }
    }

    private void loadKuaishouAd() {
        // The pos id must parse as a long. Otherwise NumberFormatException is thrown out of
        // loadByPlatform and the constructor.
        AdScene adScene = new AdScene(Long.parseLong(adInfo.getPosId()));
        KsAdSDK.getAdManager().loadFullScreenVideoAd(adScene, new IAdRequestManager.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        adInfo.reportRequestAsync(context, false, realPkg, "onError: " + code + msg);
                        adContainer.requestOtherSDK("onError: " + code + msg);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                        // A null or empty list is treated as a load failure and handed to the
                        // fallback path.
                        if (adList == null || adList.size() == 0) {
                            adInfo.reportRequestAsync(context, false, realPkg, "onFullScreenVideoAdLoad adList null");
                            adContainer.requestOtherSDK("onFullScreenVideoAdLoad adList null");
                            return;
                        }
                        // Only the first ad of the list is kept.
                        kuaishouFullScreenAd = adList.get(0);
                        if (kuaishouFullScreenAd == null) {
                            adInfo.reportRequestAsync(context, false, realPkg, "onFullScreenVideoAdLoad mKsInterstialAd null");
                            adContainer.requestOtherSDK("onFullScreenVideoAdLoad mKsInterstialAd null");
                            return;
                        }
                        kuaishouFullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onVideoPlayEnd() {
                            }

                            @Override
                            public void onVideoPlayError(int errCode, int errExtra) {
                                // A playback error goes straight to the listener as onAdFailed. No
                                // fallback is tried at that stage.
                                adContainer.getListener().onAdFailed("mKsInterstialAd onVideoPlayError: " + errCode+"---"+errExtra);
                            }

                            @Override
                            public void onVideoPlayStart() {
                            }

                            @Override
                            public void onPageDismiss() {
                                // Closing the page notifies the listener, but only a skip sends
                                // the close report.
                                adContainer.getListener().onAdDismissed();
                            }

                            @Override
                            public void onSkippedVideo() {
                                adInfo.reportCloseAsync(context, realPkg);
                            }

                            @Override
                            public void onAdClicked() {
                                adContainer.getListener().onAdClick("");
                                adInfo.reportClickAsync(context, realPkg);
                            }
                        });
                        // The interaction listener is attached before readiness is announced, so
                        // no event from a later show can be missed.
                        adContainer.reportRoute(true);
                        adInfo.reportRequestAsync(context, true, realPkg, "");
                        adContainer.getListener().onAdReady();
                        // 中转显示
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adReady = true;
                                long now = System.currentTimeMillis();
                                if (requestTime == 0) return;
                                if (requestTime > 0 && (now - requestTime) > 10000) return;
                                if (pendingShowInterstitial) {
                                    showInterstitial();
                                    resetState();
                                    shown = true;
                                } else if (pendingShowPopup) {
                                    showInterstitialPopup();
                                    resetState();
                                    shown = true;
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Requests one Toutiao interaction express ad sized in dp, using expressWidth and
     * expressHeight and not the pixel pair, with an image size of 640 by 320.
     */
    private void loadToutiaoAd() {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        adNative.loadInteractionExpressAd(
                new AdSlot.Builder()
                        .setCodeId(adInfo.getPosId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        // 使用DP尺寸
                        .setExpressViewAcceptedSize(expressWidth, expressHeight)
                        .setImageAcceptedSize(640, 320).build(),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        adInfo.reportRequestAsync(context, false, realPkg, "onError: " + code + message);
                        adContainer.requestOtherSDK("onError: " + code + message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty list is a load failure: it is reported and handed to the
                        // fallback path.
                        if (ads == null || ads.size() == 0) {
                            adInfo.reportRequestAsync(context, false, realPkg, "onNativeExpressAdLoad: ads null");
                            adContainer.requestOtherSDK("onNativeExpressAdLoad: ads null");
                            return;
                        }

                        // Only the first ad is kept. It goes in toutiaoExpressAd, which the show
                        // methods call.
                        toutiaoExpressAd = ads.get(0);

                        adContainer.reportRoute(true);
                        adInfo.reportRequestAsync(context, true, realPkg, "");
                        // The listener hears onAdReady before rendering, but adReady becomes true
                        // only after onRenderSuccess. A show asked for in between stays pending.
                        adContainer.getListener().onAdReady();

                        toutiaoExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdDismiss() {
                                adContainer.getListener().onAdDismissed();
                                adInfo.reportCloseAsync(context, realPkg);
                            }

                            @Override
                            public void onAdClicked(View view, int type) {
                                adContainer.getListener().onAdClick("");
                                adInfo.reportClickAsync(context, realPkg);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                adContainer.getListener().onAdShow();
                                adInfo.reportShowAsync(context, realPkg);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                // A render failure goes to the listener and not to the fallback
                                // path. adReady stays false, so a pending show never fires.
                                adContainer.getListener().onAdFailed("TT InteractionExpressAd onRenderFail: " + code + msg);
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                // 中转显示
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adReady = true;
                                        long now = System.currentTimeMillis();
                                        if (requestTime == 0) return;
                                        if (requestTime > 0 && (now - requestTime) > 10000) return;
                                        if (pendingShowInterstitial) {
                                            showInterstitial();
                                            resetState();
                                            shown = true;
                                        } else if (pendingShowPopup) {
                                            showInterstitialPopup();
                                            resetState();
                                            shown = true;
                                        }
                                    }
                                });
                            }
                        });

                        // Rendering triggers onRenderSuccess or onRenderFail above, and the
                        // deferred show is posted from the success path.
                        toutiaoExpressAd.render();
                    }
                }
        );
    }

    /**
     * Drops any pending show and the ready mark. A later show call then sees adReady false and, if
     * shown is set, is ignored.
     */
    void resetState() {
        pendingShowInterstitial = false;
        pendingShowPopup = false;
        adReady = false;
        requestTime = 0;
    }

    /**
     * Only the fenvezo view and GDT are closed here.
     */
    void closeAd() {
        // The else-if chain acts on the first non-null ad object. Each platform branch builds only
        // its own object, so this is the one that was loaded.
        if (adView != null) {
            adView.closePopAds();
        } else if (baiduInterstitialAd != null) {

        } else if (gdtInterstitialAd != null) {
            gdtInterstitialAd.close();
        } else if (toutiaoExpressAd != null) {

        } else if (sougouInsertAdView != null) {

        }
    }

    /**
     * Shows the ad as a normal interstitial. The else-if order decides which ad object is used,
     * and each load path fills in only one.
     */
    void showInterstitial() {
        // Not ready yet: remember the request and restart the 10 s window. Once an ad has been
        // shown, further requests are ignored until loadByPlatform clears shown. Only the fenvezo
        // view is asked to show straight away. Other platforms wait for their posted ready
        // runnable.
        if (!adReady) {
            if (!shown) {
                pendingShowInterstitial = true;
                requestTime = System.currentTimeMillis();
                if (adView != null) adView.showNativeInterstialAd(108);
            }
            return;
        }
        // The flags are cleared and shown is set before the network call, so a second call made
        // during the show is dropped.
        resetState();
        shown = true;
        if (adView != null) {
            adView.showNativeInterstialAd(108);
        } else if (baiduInterstitialAd != null) {
            // Baidu is shown only if it reports itself ready. Otherwise nothing appears, although
            // shown is already true.
            if (baiduInterstitialAd.isAdReady()) {
                baiduInterstitialAd.showAd((Activity) context);
            }
        } else if (gdtInterstitialAd != null) {
            // GDT here uses its full interstitial show; showInterstitialPopup uses
            // showAsPopupWindow instead.
            gdtInterstitialAd.show();
        } else if (toutiaoInteractionAd != null) {
            toutiaoInteractionAd.showInteractionAd((Activity) context);
        } else if (toutiaoExpressAd != null) {
            toutiaoExpressAd.showInteractionExpressAd((Activity) context);
        } else if (sougouInsertAdView != null) {
            sougouInsertAdView.getAd();
        } else if (kuaishouFullScreenAd != null && context instanceof Activity) {
            if (kuaishouFullScreenAd.isAdEnable()) {
                // The null argument is passed as the show options for the full-screen video.
                kuaishouFullScreenAd.showFullScreenVideoAd((Activity) context, null);
            } else {
                // If the Kuaishou ad can no longer be shown, the listener gets onAdFailed. No
                // fallback is requested.
                if (adContainer != null)
                    adContainer.getListener().onAdFailed("插屏广告已过期");
            }
        }
    }


    /**
     * Same flow as showInterstitial. Only the fenvezo mode code (109) and GDT's showAsPopupWindow
     * differ; the other platforms show exactly as in the normal mode.
     */
    void showInterstitialPopup() {
        if (!adReady) {
            if (!shown) {
                pendingShowPopup = true;
                requestTime = System.currentTimeMillis();
                // 109 here and 108 in showInterstitial are the codes the fenvezo view takes for the
                // two modes.
                if (adView != null) adView.showNativeInterstialAd(109);
            }
            return;
        }
        resetState();
        shown = true;
        if (adView != null) {
            adView.showNativeInterstialAd(109);
        } else if (baiduInterstitialAd != null) {
            if (baiduInterstitialAd.isAdReady()) {
                baiduInterstitialAd.showAd((Activity) context);
            }
        } else if (gdtInterstitialAd != null) {
            gdtInterstitialAd.showAsPopupWindow();
        } else if (toutiaoInteractionAd != null) {
            toutiaoInteractionAd.showInteractionAd((Activity) context);
        } else if (toutiaoExpressAd != null) {
            toutiaoExpressAd.showInteractionExpressAd((Activity) context);
        } else if (sougouInsertAdView != null) {
            sougouInsertAdView.getAd();
        } else if (kuaishouFullScreenAd != null && context instanceof Activity) {
            if (kuaishouFullScreenAd.isAdEnable()) {
                kuaishouFullScreenAd.showFullScreenVideoAd((Activity) context, null);
            } else {
                if (adContainer != null)
                    adContainer.getListener().onAdFailed("插屏广告已过期");
            }
        }
    }

    /**
     * Releases the single ad object this instance built, using the same else-if order as the show
     * methods, then clears the handler.
     */
    void destroy() {
        if (adView != null) {
            adView.onDestroyAd();
        } else if (baiduInterstitialAd != null) {
            baiduInterstitialAd.destroy();
        } else if (gdtInterstitialAd != null) {
            gdtInterstitialAd.destroy();
        } else if (toutiaoInteractionAd != null) {
            toutiaoInteractionAd = null;
        } else if (toutiaoExpressAd != null) {
            toutiaoExpressAd.destroy();
        } else if (sougouInsertAdView != null) {
            // The sougou view is released through its _destroy method.
            sougouInsertAdView._destroy();
        } else if (kuaishouFullScreenAd != null) {
            kuaishouFullScreenAd = null;
        }

        if (mainHandler != null) {
            // Removing every posted callback stops a queued ready runnable from showing an ad
            // after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

}
