/*
 * Loads one ad for an interstitial through NativeAd and prepares it on one of two paths. Express
 * ads are rendered on the main thread, and actionListener's render callbacks decide the outcome.
 * Other ads have their image and logo downloaded on a background thread, then finish on the main
 * thread. Either successful path builds readyAdInfo, sets adReady and calls onAdReady. showAd then
 * hands that data to AdManager once, from the main thread. onDestroyAd dismisses the dialog,
 * recycles the bitmaps and drops posts still queued on mainHandler.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.fenvezo.polyunion.bean.NativeAdData;
import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.listener.NativeInterstialAdListener;
import com.fenvezo.polyunion.util.AdManager;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeInterstialAd {

    private Context context;
    private NativeAd nativeAd;
    private AdRequestConfig requestConfig;
    private Bitmap adImageBitmap;
    private Bitmap logoBitmap;

    private DislikeDialog dislikeDialog;
    private NativeAdsResponse adResponse;//源数据
    private View expressAdView;
    /**
     * Main-looper handler used by both preparation paths. Clearing its queue in onDestroyAd
     * cancels any continuation not yet run.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set by onDestroyAd. A load whose images come in after it releases them instead of readying.
     */
    private boolean destroyed = false;

    /**
     * Loading starts right away. Until setListener runs, callbacks go to getListener's no-op
     * listener and are dropped.
     */
    public NativeInterstialAd(Context context, AdRequestConfig requestConfig) {
        this.context = context;
        this.requestConfig = requestConfig;
        loadAd();
    }

    private NativeInterstialAdListener listener;

    /**
     * A null argument is ignored, so a listener once set cannot be cleared.
     */
    public void setListener(NativeInterstialAdListener l) {
        if (l != null) {
            listener = l;
        }
    }

    /**
     * With no listener set, each call returns a new empty listener, so callers never need a null
     * check.
     */
    public NativeInterstialAdListener getListener() {
        if (listener == null) {
            return new NativeInterstialAdListener() {
                @Override
                public void onAdReady() {

                }

                @Override
                public void onAdFailed(String message) {

                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void onAdClick(String message) {

                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdDismissed() {

                }
            };
        }
        return listener;
    }

    /**
     * *********** 广告加载、详情、图片处理   ************
     **/

    private void loadAd() {
        loading.set(true);
        // Builds a copy of the caller's config with requestCount forced to 1, since only the first
        // response is used. Countdown, real package and show type are not copied; later code reads
        // them from the requestConfig field.
        AdRequestConfig requestConfig = new AdRequestConfig.Builder()
                .slotId(this.requestConfig.getSlotId())
                .widthDp(this.requestConfig.getmWidthDp())
                .heightDp(this.requestConfig.getmHeightDp())
                .widthPX(this.requestConfig.getmWidthPX())
                .heightPX(this.requestConfig.getmHeightPX())
                .requestTimeOutMillis(this.requestConfig.getRequestTimeOutMillis())
                .isVideoAutoPlay(this.requestConfig.isVideoAutoPlay())
                .showConfirmDownloadNoWifi(this.requestConfig.isShowConfirmDownloadNoWifi())
                .setFloatWindow(this.requestConfig.isFloatWindow())
                .requestCount(1)
                .build();
        nativeAd = new NativeAd(context, requestConfig);
        nativeAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdsResponse> responseArrayList) {
                // A null list, an empty list and a null first element all end the load with the
                // same failure message.
                if (responseArrayList != null && responseArrayList.size() > 0) {
                    adResponse = responseArrayList.get(0);
                    if (adResponse == null) {
                        loading.set(false);
                        getListener().onAdFailed("onAdReady but data is null.");
                        return;
                    }
                    // Non-express responses need their images fetched before they can be shown;
                    // express responses are rendered.
                    if (!adResponse.isExpressAd()) {
                        loadBitmapsAndAd();
                    } else {
                        renderExpressAd();
                    }
                } else {
                    loading.set(false);
                    getListener().onAdFailed("onAdReady but data is null.");
                }
            }

            @Override
            public void onAdFailed(String s) {
                loading.set(false);
                getListener().onAdFailed(s);
            }
        });
    }

    private void renderExpressAd() {
        // Runs later on the main looper, so adResponse is checked when the runnable executes
        // rather than when it is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adResponse == null) {
                    loading.set(false);
                    getListener().onAdFailed("initAd error: 168");
                } else {
                    int adSdkSource = adResponse.getSDKSource();
                    // Set before render(), so that render results and later clicks and shows reach
                    // actionListener.
                    adResponse.setNativeActionListener(actionListener);
                    //开始渲染广告
                    adResponse.render();

                    //添加关闭按钮——穿山甲
                    if (adSdkSource == AdConfig.SDK_SOURCE_TOUTIAO) {
                        // Outside a float window, the response's own dislike binding is used. In
                        // float-window mode, a DislikeDialog is built from the express ad's filter
                        // words instead.
                        if (!requestConfig.isFloatWindow()) {
                            adResponse.bindDislike(new NativeAdsResponse.OnDislikeListener() {
                                @Override
                                public void onSelected(int position, String value) {
                                    dismissAd();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        } else {
                            TTNativeExpressAd response = adResponse.getTTExpressAdResponse();
                            if (response != null) {
                                List<FilterWord> words = response.getFilterWords();
                                dislikeDialog = new DislikeDialog(context, words);
                                dislikeDialog.setListener(new DislikeDialog.OnFilterSelectListener() {
                                    @Override
                                    public void onSelect(FilterWord word) {
                                        dismissAd();
                                        // A selected word both dismisses the ad and reports the
                                        // close asynchronously under the real package name.
                                        adResponse.getCurrentChannel().reportCloseAsync(context, requestConfig.getRealPkg());
                                    }
                                });
                                // The window type is chosen by SDK level (26 and above versus
                                // below) and is set before the dialog is handed to the ad. Shown
                                // from an activity, DislikeDialog uses the activity's own type.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    dislikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                } else {
                                    dislikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                }
                                response.setDislikeDialog(dislikeDialog);
                            }
                        }
                    }
                    // Kept as the fallback view for onExpressRenderSuccess when that callback
                    // passes a null widget. A null view here fails the load.
                    expressAdView = adResponse.getExpressAdView();
                    if (expressAdView == null) {
                        loading.set(false);
                        getListener().onAdFailed("initAd error 205");
                    }
                }

            }
        });
    }

    private void loadBitmapsAndAd() {
        // Runs off the main thread because downloadBitmap returns its bitmap directly. Two
        // downloads run one after the other, each given 6000 ms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (adResponse == null) {
                    loading.set(false);
                    getListener().onAdFailed("initAd error 304");
                    return;
                }
                final String title = adResponse.getTitle();
                final String desc = adResponse.getmDesc();
                final String imageUrl = adResponse.getmImageUrl();
                final String logoUrl = adResponse.getmLogoUrl();
                adImageBitmap = AdUtil.downloadBitmap(imageUrl, 6000L);
                logoBitmap = AdUtil.downloadBitmap(logoUrl, 6000L);
                // Only both images missing is fatal. With only the image missing, the logo fills
                // both slots; with only the logo missing, logoBitmap stays null.
                if (adImageBitmap == null && logoBitmap == null) {
                    loading.set(false);
                    getListener().onAdFailed("getnotExpressAdBitmap---error!!!");
                    return;
                } else {
                    if (adImageBitmap == null) {
                        adImageBitmap = logoBitmap;
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When onDestroyAd ran during the downloads, it is run again to recycle
                        // the bitmaps assigned after it, and no ready callback is sent.
                        if (destroyed) {
                            onDestroyAd();
                            return;
                        }
                        // Interaction type 2 is kept as is; any other value becomes 1.
                        int interactionType = 1;
                        if (adResponse.getInteractionType() == 2) {
                            interactionType = 2;
                        }
                        readyAdInfo = new NativeAdData(
                                adResponse, title, desc, interactionType,
                                imageUrl, logoUrl, adImageBitmap, logoBitmap,
                                requestConfig.isShowCountdown(), requestConfig.getCountdownTime(), requestConfig.getRealPkg());
                        adReady = true;
                        // The action listener is attached only once the ready data exists, since
                        // this path has no render step.
                        adResponse.setNativeActionListener(actionListener);
                        getListener().onAdReady();
                    }
                });
            }
        }).start();
    }

    /**
     * Any NativeAdData already built from adImageBitmap or logoBitmap holds recycled bitmaps after
     * this. nativeAd and adResponse are left as they are.
     */
    public void onDestroyAd() {
        destroyed = true;
        // Errors from dismissing the dialog are swallowed, so the recycling below still runs.
        try {
            if (dislikeDialog != null && dislikeDialog.isShowing()) {
                dislikeDialog.dismiss();
            }
            dislikeDialog = null;
        } catch (Exception ignored) {

        }
        if (adImageBitmap != null && !adImageBitmap.isRecycled()) {
            adImageBitmap.recycle();
        }
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
        }
        if (mainHandler != null) {
            // A null token removes every pending runnable and message, including an unfinished
            // image-path continuation.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Shared by both paths; it translates response events into calls on the public listener.
     */
    private NativeAdsResponse.NativeActionListener actionListener = new NativeAdsResponse.NativeActionListener() {
        @Override
        public void onAdClick() {
            getListener().onAdClick("");
        }

        @Override
        public void onAdShow() {
            getListener().onAdShow();
        }

        @Override
        public void onError(String message) {
            loading.set(false);
            getListener().onError(message);
        }

        @Override
        public void onAdClose(String message) {
            AdLog.log("NativeInterstialAd.NativeActionListener onAdClose!!!");
            // Only express ads from the GDT source tell AdManager about a close.
            if (adResponse != null && adResponse.isExpressAd() && adResponse.getSDKSource() == AdConfig.SDK_SOURCE_GDT) {
                AdManager.getInstance().onAdClosed();
            }
        }

        @Override
        public void onExpressRenderFail(String message) {
            loading.set(false);
            getListener().onAdFailed("onExpressRenderFail");
        }

        @Override
        public void onExpressRenderSuccess(View widget, float width, float height) {
            AdLog.log("NativeInterstialAd.NativeActionListener onExpressRenderSuccess!!!");
            // Express ready data carries the rendered widget, or expressAdView when the widget is
            // null.
            readyAdInfo = new NativeAdData(
                    adResponse, widget == null ? expressAdView : widget,
                    requestConfig.isShowCountdown(), requestConfig.getCountdownTime(), requestConfig.getRealPkg());
            adReady = true;
            getListener().onAdReady();
        }

        @Override
        public void onExpressRenderTimeout() {
            AdLog.log("NativeInterstialAd.NativeActionListener onExpressRenderTimeout!!!");
            loading.set(false);
            // A render timeout is reported through onError, while a render failure goes through
            // onAdFailed.
            getListener().onError("onExpressRenderTimeout");
        }
    };

    /**
     * ***********广告准备、展示、隐藏**************
     **/
    private boolean adReady = false;
    private NativeAdData readyAdInfo;//准备就绪后的广告信息

    /**
     * True from the ready callback until the first showAd that finds readyAdInfo.
     */
    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Returns silently, with only a log line, unless the ad is ready and the call comes from the
     * main thread. adReady is cleared before showing, so repeated calls show the ad once.
     */
    public void showAd() {
        if (!adReady) {
            AdLog.log("广告未准备就绪或广告已展示，isAdReady()为true时可以调用该接口展现广告");
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AdLog.log("禁止在非主线程调用该接口！！！");
            return;
        }
        if (readyAdInfo != null) {
            adReady = false;//重置变量
            // A null view marks the image-based data built by loadBitmapsAndAd; express data
            // always carries a view.
            if (readyAdInfo.getAdView() == null) {//非Express广告
                showAdWithType(readyAdInfo);
            } else {//Express广告
                displayAd(readyAdInfo);
            }
        }
    }

    /**
     * Closing goes through AdManager.close, whereas dislike selections use AdManager.dismiss.
     */
    public void closeAd() {
        AdManager.getInstance().close();
    }

    private void displayAd(NativeAdData data) {
        AdManager.getInstance().showExpressAd(context, this, data);
    }

    private void showAdWithType(NativeAdData data) {
        if (requestConfig != null) {
            // The show type comes from the caller's original config, because the copied request
            // config does not carry it.
            AdManager.getInstance().showNativeAd(context, this, requestConfig.getNativeInterstialAdShowType(), data);
        }
    }

    private void dismissAd() {
        AdManager.getInstance().dismiss();
    }


}
