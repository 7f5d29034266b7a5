/*
 * Loading starts in the constructor. Every load success calls reportRoute(true), and each platform
 * branch except fenvezo also files a success request report. On a load failure, the error text
 * goes to the owner's requestOtherSDK so another source can be tried; the non-fenvezo branches
 * first file a failure report. Show, click and close events are reported asynchronously with
 * realPkg, though some platforms skip some of these reports. show first checks isReady and only
 * logs if no ad is usable. Only the baidu ad reacts to pause and resume.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.RewardVideoListener;
import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.video.VideoPlayConfig;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Loads one reward video ad from the ad info's platform and forwards its
 * callbacks to the owning AdView's reward listener. Only one of the five ad fields below is ever
 * set per instance. isReady, show and destroy test them in the same order: gdt, fenvezo, toutiao,
 * baidu, kuaishou.
 */
class RewardVideoAdapter {
    private RewardVideoAD gdtRewardVideo;
    private com.fenvezo.union.AdView fenvezoAdView;
    private TTRewardVideoAd toutiaoRewardVideo;
    private RewardVideoAd baiduRewardVideo;
    private KsRewardVideoAd kuaishouRewardVideo;
    /**
     * Copy of the pos id. loadAd reads adInfo.getPosId() directly instead.
     */
    String codeId;
    // 1：竖屏，其他值：横屏
    public static int videoOrientation = 1;

    /**
     * Bound to the main looper. destroy clears any callbacks and messages still queued on it.
     */
    Handler mainHandler;
    Context context;
    /**
     * Passed unchanged to every async report.
     */
    String realPkg = "";

    /**
     * Set only on the gdt path, once its video is cached.
     */
    boolean videoCached = false;
    AdView adView;
    AdReportInfo adInfo;
    String platform;
    /**
     * Used only as the accepted image size in the toutiao ad slot.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Loading starts inside the constructor, and every callback dereferences
     * adView.getRewardListener(), so the owner's listener must be in place before this object is
     * built. The start time is stamped first so that it precedes any report the load triggers.
     */
    RewardVideoAdapter(Context c, AdView av, AdReportInfo adInfo, int width, int height, String realPkg) {
        this.realPkg = realPkg;
        this.context = c;
        this.adView = av;
        this.adInfo = adInfo;
        this.platform = adInfo.getPlatform();
        this.codeId = adInfo.getPosId();
        imageWidth = width;
        imageHeight = height;
        mainHandler = new Handler(Looper.getMainLooper());
        this.adInfo.setStartTime(System.currentTimeMillis());
        loadAd();
    }

    private void loadAd(){
        // Dispatches on the platform key. An unknown key leaves every ad field null, so isReady
        // returns false and no callback is sent.
        switch (platform) {
            case "fenvezo":
                fenvezoAdView = new com.fenvezo.union.AdView(context, AdSize.VideoAd, adInfo.getPosId());
                // Maps the orientation the other way round: videoOrientation 1 is passed as 0, and
                // any other value as 1.
                fenvezoAdView.setRewardVideoOrientation(videoOrientation != 1 ? 1 : 0);
                fenvezoAdView.setRewardVideoListener(new RewardVideoListener() {
                    @Override
                    public void onAdReady() {
                        adView.reportRoute(true);
                        adView.getRewardListener().onAdReady();
                    }

                    @Override
                    public void onAdShow() {
                        adView.getRewardListener().onAdShow();
                    }

                    @Override
                    public void onAdClick(String s) {
                        adView.getRewardListener().onAdClick();
                    }
                    @Override
                    public void onAdFailed(String s) {
                        // Unlike the other branches, a fenvezo failure files no request report.
                        // The message goes straight to the fallback.
                        adView.requestOtherSDK(s);
                    }
                    @Override
                    public void onAdDismiss() {
                        adView.getRewardListener().onAdClose();
                    }

                    @Override
                    public void onAdSkip() {
                        // Skipping counts as a close and, unlike onAdDismiss, also files a close
                        // report.
                        adView.getRewardListener().onAdClose();
                        adInfo.reportCloseAsync(context, realPkg);
                    }

                    @Override
                    public void onPlayCompleted() {
                        // No separate reward event is handled for this platform, so finishing
                        // playback grants the reward right after onVideoComplete.
                        adView.getRewardListener().onVideoComplete();
                        adView.getRewardListener().onAdReward();
                    }
                });
                break;
            case "baidu":
                // The app sid comes from the app id and is set on the shared manager
                // before the ad is built.
                XAdManager.getInstance(context).setAppSid(adInfo.getAppId());
                baiduRewardVideo = new RewardVideoAd(context, adInfo.getPosId(), new RewardVideoAd.RewardVideoAdListener() {
                    @Override
                    public void onAdShow() {
                        adView.getRewardListener().onAdShow();
                        adInfo.reportShowAsync(context, realPkg);
                    }

                    @Override
                    public void onAdClick() {
                        adView.getRewardListener().onAdClick();
                        adInfo.reportClickAsync(context, realPkg);
                    }

                    @Override
                    public void onAdClose(float v) {
                        // The close percentage is only logged. The close is forwarded and reported
                        // whatever its value.
                        AdLog.info("Baidu RewardVideo close on percent: " + v);
                        adView.getRewardListener().onAdClose();
                        adInfo.reportCloseAsync(context, realPkg);
                    }

                    @Override
                    public void onAdFailed(String s) {
                        adInfo.reportRequestAsync(context, false, realPkg, "onAdFailed: " + s);
                        adView.requestOtherSDK("onAdFailed: " + s);
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        // Readiness is signalled only once the video has downloaded, which is also
                        // when the request is reported as a success.
                        adView.getRewardListener().onAdReady();
                        adView.reportRoute(true);
                        adInfo.reportRequestAsync(context, true, realPkg, "");
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        adInfo.reportRequestAsync(context, false, realPkg, "onVideoDownloadFailed");
                        adView.requestOtherSDK("onVideoDownloadFailed");
                    }

                    @Override
                    public void playCompletion() {
                        adView.getRewardListener().onVideoComplete();
                        adView.getRewardListener().onAdReward();
                    }
                });
                baiduRewardVideo.load();
                break;
            case "gdt":
                RewardVideoADListener gdtListener = new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        // Load success is routed and reported here, but onAdReady waits for
                        // onVideoCached.
                        adView.reportRoute(true);
                        adInfo.reportRequestAsync(context, true, realPkg, "");
                    }

                    @Override
                    public void onVideoCached() {
                        // Set before onAdReady is forwarded, so the flag is already true when the
                        // owner hears of readiness.
                        videoCached = true;
                        adView.getRewardListener().onVideoCached();
                        adView.getRewardListener().onAdReady();
                    }

                    @Override
                    public void onADExpose() {
                        adView.getRewardListener().onAdShow();
                        adInfo.reportShowAsync(context, realPkg);
                    }

                    @Override
                    public void onReward() {
                        adView.getRewardListener().onAdReward();
                    }

                    @Override
                    public void onADClick() {
                        adView.getRewardListener().onAdClick();
                        adInfo.reportClickAsync(context, realPkg);
                    }

                    @Override
                    public void onVideoComplete() {
                        adView.getRewardListener().onVideoComplete();
                    }

                    @Override
                    public void onADClose() {
                        adView.getRewardListener().onAdClose();
                        adInfo.reportCloseAsync(context, realPkg);
                    }

                    @Override
                    public void onError(AdError adError) {
                        // Code and message are joined without a separator. For example, code 5001
                        // with message "x" gives "onError: 5001x".
                        adInfo.reportRequestAsync(context, false, realPkg, "onError: " + adError.getErrorCode() + adError.getErrorMsg());
                        adView.requestOtherSDK("onError: " + adError.getErrorCode() + adError.getErrorMsg());
                    }

                    @Override
                    public void onADShow() {
                    }
                };
                gdtRewardVideo = new RewardVideoAD(context, adInfo.getAppId(), adInfo.getPosId(), gdtListener, false);
                gdtRewardVideo.loadAD();
                break;
            case "toutiao":
                TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
                // Orientation uses the toutiao codes: 1 when videoOrientation is 1, otherwise 2.
                adNative.loadRewardVideoAd(new AdSlot.Builder()
                        .setCodeId(adInfo.getPosId())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(imageWidth, imageHeight)
                        .setExpressViewAcceptedSize(500, 500)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(3)  //奖励的数量
                        .setUserID("")//用户id
                        .setOrientation(videoOrientation == 1 ? 1 : 2)//期望视频的播放方向
                        .setMediaExtra("")//扩展参数
                        .build(), new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        adInfo.reportRequestAsync(context, false, realPkg, "onError: " + i + s);
                        adView.requestOtherSDK("onError: " + i + s);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        AdLog.debug("TT RewardVideo Cached");
                        // Caching only forwards onVideoCached. For this platform, readiness comes
                        // from onRewardVideoAdLoad.
                        adView.getRewardListener().onVideoCached();
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        AdLog.debug("TT RewardVideo AdReady");
                        adView.reportRoute(true);
                        adInfo.reportRequestAsync(context, true, realPkg, "");
                        // Stored before the listeners are attached. isReady treats any non-null
                        // toutiao ad as ready.
                        toutiaoRewardVideo = ttRewardVideoAd;
                        toutiaoRewardVideo.setShowDownLoadBar(true);
                        toutiaoRewardVideo.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                adView.getRewardListener().onAdShow();
                                adInfo.reportShowAsync(context, realPkg);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                adView.getRewardListener().onAdClick();
                                adInfo.reportClickAsync(context, realPkg);
                            }

                            @Override
                            public void onAdClose() {
                                // Closing files no close report here; onSkippedVideo does.
                                adView.getRewardListener().onAdClose();
                            }

                            @Override
                            public void onVideoComplete() {
                                adView.getRewardListener().onVideoComplete();
                            }

                            @Override
                            public void onVideoError() {
                                adView.getRewardListener().onAdFailed("TT RewardVideo onAdFailed: video error...");
                            }

                            @Override
                            public void onRewardVerify(boolean result, int i, String s) {
                                AdLog.debug("TT RewardVideo onRewardVerify: " + result);
                                // The reward is granted only when the verification result is true.
                                if (result) {
                                    adView.getRewardListener().onAdReward();
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                AdLog.debug("TTRewardVideo Ad onSkippedVideo");
                                adInfo.reportCloseAsync(context, realPkg);
                            }
                        });
                        // Download progress is only logged.
                        toutiaoRewardVideo.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                AdLog.verbose("TT RewardVideo downloadListener: onIdle");
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                AdLog.verbose("TT RewardVideo downloadListener: onDownloadActive");
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                AdLog.verbose("TT RewardVideo downloadListener: onDownloadPaused");
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                AdLog.verbose("TT RewardVideo downloadListener: onDownloadFailed");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                AdLog.verbose("TT RewardVideo downloadListener: onDownloadFinished");
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                AdLog.verbose("TT RewardVideo downloadListener: onInstalled");
                            }
                        });
                        // Sent last, after both listeners are attached, so a show triggered from
                        // onAdReady finds them in place.
                        adView.getRewardListener().onAdReady();
                    }
                });
                break;
            case "kuaishou":
                // The pos id must parse as a decimal long; otherwise parseLong throws before
                // any request is made.
                AdScene videoScene = new AdScene(Long.parseLong(adInfo.getPosId()));
                KsAdSDK.getAdManager().loadRewardVideoAd(videoScene, new IAdRequestManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        adInfo.reportRequestAsync(context, false, realPkg, "onError: " + i + s);
                        adView.requestOtherSDK("onError: " + i + s);
                    }

                    @Override
                    public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                        // A null or empty list is treated as a load failure and passed to the
                        // fallback.
                        if (list == null || list.size() == 0) {
                            adInfo.reportRequestAsync(context, false, realPkg, "onRewardVideoAdLoad adList null");
                            adView.requestOtherSDK("onRewardVideoAdLoad adList null");
                            return;
                        }
                        // Only the first ad in the list is used.
                        kuaishouRewardVideo = list.get(0);
                        if (kuaishouRewardVideo != null) {
                            kuaishouRewardVideo.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                                @Override
                                public void onAdClicked() {
                                    adView.getRewardListener().onAdClick();
                                    adInfo.reportClickAsync(context, realPkg);
                                }

                                @Override
                                public void onPageDismiss() {
                                    adView.getRewardListener().onAdClose();
                                    adInfo.reportCloseAsync(context, realPkg);
                                }

                                @Override
                                public void onVideoPlayError(int i, int i1) {
                                    AdLog.debug("KsRewardVideo onVideoPlayError: " + i + "---" + i1);
                                    adView.getRewardListener().onAdFailed("KsRewardVideo onVideoPlayError: " + i + "---" + i1);
                                }

                                @Override
                                public void onVideoPlayEnd() {
                                    AdLog.debug("KsRewardVideo onVideoPlayEnd");
                                    adView.getRewardListener().onVideoComplete();
                                }

                                @Override
                                public void onVideoPlayStart() {
                                    AdLog.debug("KsRewardVideo onVideoPlayStart");
                                }

                                @Override
                                public void onRewardVerify() {
                                    AdLog.debug("KsRewardVideo onRewardVerify");
                                    adView.getRewardListener().onAdReward();
                                }
                            });
                            // Readiness for this platform is signalled as soon as a usable ad
                            // arrives.
                            adView.getRewardListener().onAdReady();
                            adView.reportRoute(true);
                            adInfo.reportRequestAsync(context, true, realPkg, "");
                        } else {
                            adInfo.reportRequestAsync(context, false, realPkg, "onRewardVideoAdLoad mKsRewardVideo null");
                            adView.requestOtherSDK("onRewardVideoAdLoad mKsRewardVideo null");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Checks the ad fields in the fixed order and answers only for the first one that is set. For
     * the other platforms the answer is the ad's own readiness call, except toutiao, which counts
     * as ready once loaded.
     */
    boolean isReady(){
        if(gdtRewardVideo != null) {
            if(!gdtRewardVideo.hasShown()) {
                // A gdt ad is ready only while elapsedRealtime is more than 1000 ms before its
                // expiry timestamp. With an expiry of 60000, the check passes up to 58999.
                if (SystemClock.elapsedRealtime() < gdtRewardVideo.getExpireTimestamp() - 1000) {
                    return true;
                } else {
                    AdLog.info("GDT RewardVideo is expire");
                }
            }
            // Reached both for an ad already shown and after the expiry log. Either way the method
            // falls through to return false.
            AdLog.info("RewardVideo has Shown!");
        } else if(fenvezoAdView != null) {
            return fenvezoAdView.isVideoAdOk();
        } else if(toutiaoRewardVideo != null) {
            return true;
        } else if(baiduRewardVideo != null) {
            return baiduRewardVideo.isReady();
        } else if(kuaishouRewardVideo != null) {
            return kuaishouRewardVideo.isAdEnable();
        }
        return false;
    }

    /**
     * Does nothing but log unless isReady passes. Otherwise it shows the first ad field that is
     * set.
     */
    void show(){
        if(!isReady()) {
            AdLog.info("RewardVideo is not OK!");
            return;
        }
        if (gdtRewardVideo != null) {
            gdtRewardVideo.showAD();
        } else if(fenvezoAdView!=null){
            fenvezoAdView.showVideoAd();
        } else if(toutiaoRewardVideo!=null) {
            // The toutiao and kuaishou show calls require context to be an Activity, or the cast
            // throws ClassCastException.
            toutiaoRewardVideo.showRewardVideoAd((Activity) context);
        } else if(baiduRewardVideo!=null) {
            baiduRewardVideo.show();
        } else if(kuaishouRewardVideo!=null) {
            // When videoOrientation is 1, a null config is passed. Any other value uses this
            // landscape config.
            VideoPlayConfig videoPlayConfig = new VideoPlayConfig.Builder().showLandscape(true).build();
            kuaishouRewardVideo.showRewardVideoAd((Activity) context, videoOrientation == 1 ? null : videoPlayConfig);
            // The kuaishou show is forwarded and reported here at the show call, because the
            // kuaishou listener above forwards no show event.
            if(adInfo != null) {
                adInfo.reportShowAsync(context, realPkg);
            }
            if(adView != null) {
                adView.getRewardListener().onAdShow();
            }
        }
    }

    /**
     * Only the baidu ad is paused or resumed. For other platforms these calls do nothing.
     */
    void pause(){
        if (baiduRewardVideo != null) {
            baiduRewardVideo.pause();
        }
    }
    void resume(){
        if (baiduRewardVideo != null) {
            baiduRewardVideo.resume();
        }
    }

    void destroy(){
        if(mainHandler != null) {
            // Drops any work still pending on the main handler before the ad is released.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Only the first non-null ad is released, and only fenvezo gets an SDK-side destroy; the
        // others are just dereferenced.
        if (gdtRewardVideo != null) {
            gdtRewardVideo = null;
        } else if(fenvezoAdView!=null) {
            fenvezoAdView.onDestroyAd();
        } else if(toutiaoRewardVideo!=null) {
            toutiaoRewardVideo = null;
        } else if(baiduRewardVideo!=null) {
            baiduRewardVideo = null;
        } else if(kuaishouRewardVideo != null) {
            kuaishouRewardVideo = null;
        }
    }
}
