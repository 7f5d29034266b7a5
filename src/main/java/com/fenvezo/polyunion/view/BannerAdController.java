/*
 * Shows one banner ad inside an AdView host, using whichever ad network adBean names, and maps
 * that network's callbacks onto the host's listener and reporting. The constructor checks the slot
 * id and sizes the view in pixels, clamped to the screen. It then builds the network's banner and
 * wires its listener, and shows a loading placeholder that sits alongside the network view.
 * Success paths remove the placeholder, notify the host listener, send async reports through
 * adBean and call adView.requestIfContinue. Failure paths report the error and call
 * adView.requestOtherSDK. removeAdView, destroy, refresh and setRefreshInterval act on whichever
 * network object the constructor created.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.fenvezo.union.util.DeviceInfo;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.view.BannerADView;

import java.util.List;

import org.json.JSONObject;

class BannerAdController {

    /**
     * Used for display metrics, resource views and every report call. The gdt branch needs it to
     * be an Activity.
     */
    Context context;
    /**
     * Host container. Its listener gets every ad event, and its reportRoute, requestIfContinue and
     * requestOtherSDK are called on success and failure.
     */
    AdView adView;
    /**
     * When true, removeAdView takes down the whole window holding adView instead of only detaching
     * it.
     */
    private boolean floatWindow;
    com.baidu.mobads.AdView baiduBannerView;
    com.fenvezo.union.AdView fenvezoBannerView;
    /**
     * Created lazily, once, by addCloseButton and added to adView; gdt exposure and toutiao show
     * take it off again.
     */
    private ImageView closeButton;
    /**
     * Loading view built by showLoading; removePlaceholder detaches it once the ad shows.
     */
    LinearLayout placeholderLayout;
    /**
     * Pixel width: expectedWidth times density, capped at the screen width. viewHeight is derived
     * the same way from the screen height.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Unscaled size as passed in; the toutiao express slot uses these raw values, while sogou and
     * the placeholder use the pixel sizes.
     */
    private int expectedWidth;
    private int expectedHeight;
    BannerView gdtBannerView;
    /**
     * Refresh period in seconds; the toutiao load path multiplies it by 1000 before passing it on.
     */
    private int refreshInterval;
    /**
     * The slot, native loader and listener are built on the first loadToutiaoBanner call and
     * reused by later calls from refresh.
     */
    private AdSlot toutiaoAdSlot;
    private TTAdNative toutiaoAdNative;
    private TTAdNative.NativeExpressAdListener toutiaoListener;
    /**
     * First ad of the latest toutiao load. Non-null makes refresh reload toutiao and makes destroy
     * release it.
     */
    private TTNativeExpressAd toutiaoAd;


    /**
     * Taken from getPlatform and used to pick the platform branch.
     */
    private String platform;

    BannerADView sogouBannerView;

    /**
     * Source of the platform, app id and pos id, and the target of every async request, show,
     * click and close report.
     */
    AdReportInfo adBean;

    /**
     * Passed unchanged to every report call and to the fenvezo view.
     */
    String realPkg = "";

    /**
     * Copy of adBean's pos id, used as the slot id by the baidu, fenvezo and gdt branches.
     */
    String platformAdId;


    /**
     * Built from each loaded toutiao ad's filter words. Choosing a word closes the banner; destroy
     * dismisses the dialog.
     */
    private DislikeDialog dislikeDialog;


    /**
     * Created only when context is an Activity. getAdView and refresh call loadAD on it.
     */
    UnifiedBannerView gdtUnifiedBanner;


    /**
     * Gates forwarding of onAdReady in the "baidu", "fenvezo" and "gdt" branches.
     */
    private boolean notifyReady = true;


    /**
     * Bound to the main looper so that view changes requested from ad callbacks run on the UI
     * thread.
     */
    private Handler mainHandler;


    /**
     * On a missing slot id, reports failure and stops before any network view or placeholder
     * exists. Otherwise it sizes, stamps the start time, builds the platform's banner and wires
     * its callbacks, then calls showLoading, which puts the placeholder and the network view into
     * adView.
     */
    BannerAdController(Context context, AdView adView, AdReportInfo adBean, boolean floatWindow,int adType,
                       int expectedWidth, int expectedHeight, int refreshInterval, String realPkg) {
        mainHandler = new Handler(Looper.getMainLooper());
        // Set before the slot-id check, so an early return still leaves these defaults; context,
        // adView and adBean stay null on that path.
        this.refreshInterval = 30;
        this.realPkg = "";
        // A pos id that is empty or only whitespace counts as a missing slot id. It is the
        // platform ad id used by every branch.
        if (adBean.getPosId() == null || "".equals(adBean.getPosId().trim())) {
            // The failure goes straight to the host listener, not through requestOtherSDK, and
            // nothing is reported through adBean.
            adView.getListener().onAdFailed("adslotid is null");
            return;
        }
        float density = DeviceInfo.getDisplayMetrics(context).density;
        int screenWidth = DeviceInfo.getDisplayMetrics(context).widthPixels;
        int screenHeight = DeviceInfo.getDisplayMetrics(context).heightPixels;
        this.adBean = adBean;
        this.realPkg = realPkg;
        this.floatWindow = floatWindow;
        this.adType = adType;
        // Example: expectedWidth 360 at density 3.0 gives 1080 px, kept on a 1080 px screen; 400
        // gives 1200 and is capped to 1080.
        this.viewWidth = (int) (expectedWidth * density) <= screenWidth ? (int) (expectedWidth * density) : screenWidth;
        this.viewHeight = (int) (expectedHeight * density) <= screenHeight ? (int) (expectedHeight * density) : screenHeight;
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.refreshInterval = refreshInterval;
        this.adView = adView;
        this.platformAdId = adBean.getPosId();
        this.context = context;
        platform = adBean.getPlatform();
        // Stamped before any network request is issued.
        this.adBean.setStartTime(System.currentTimeMillis());
        // Switching on a String throws NullPointerException when the platform is null. An
        // unknown name falls to default and still gets the placeholder, with no ad view.
        switch (platform) {
            case "baidu":
                baiduBannerView = new com.baidu.mobads.AdView(adView.getContext(), platformAdId);
                baiduBannerView.setListener(new com.baidu.mobads.AdViewListener() {
                    @Override
                    public void onAdReady(com.baidu.mobads.AdView adView) {
                        if (notifyReady) {
                            BannerAdController.this.adView.getListener().onAdReady();
                        }
                    }

                    @Override
                    public void onAdShow(JSONObject jsonObject) {
                        // For baidu the request-success report is sent at show time, not on ready.
                        // It is followed by the close button, the host notification, the show
                        // report and requestIfContinue.
                        removePlaceholder();
                        adView.reportRoute(true);
                        adBean.reportRequestAsync(BannerAdController.this.context, true, realPkg, "");
                        addCloseButton();
                        BannerAdController.this.adView.getListener().onAdShow();
                        adBean.reportShowAsync(BannerAdController.this.context, realPkg);
                        BannerAdController.this.adView.requestIfContinue();
                    }

                    @Override
                    public void onAdClick(JSONObject jsonObject) {
                        BannerAdController.this.adView.getListener().onAdClick("");
                        adBean.reportClickAsync(BannerAdController.this.context, realPkg);
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        // Records the failed request with the network's message, then hands the
                        // same message to the host to try another network.
                        adBean.reportRequestAsync(BannerAdController.this.context,false,realPkg,msg);
                        BannerAdController.this.adView.requestOtherSDK(msg);
                    }

                    @Override
                    public void onAdSwitch() {
                        BannerAdController.this.adView.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdClose(JSONObject jsonObject) {
                        // The view is removed before the host hears onAdDismissed, then the close
                        // is reported.
                        removeAdView();
                        BannerAdController.this.adView.getListener().onAdDismissed();
                        adBean.reportCloseAsync(BannerAdController.this.context, realPkg);

                    }
                });
                break;
            case "sougou":
                // pid comes from the app id and mid from the pos id. The template size
                // is in pixels.
                sogouBannerView = AdClient.newClient().pid(adBean.getAppId()).mid(adBean.getPosId())
                        .addAdTemplate(104, viewWidth, viewHeight)
                        .create()
                        .with()
                        .getBannerADView(BannerAdController.this.context);
                // The listener is attached before getAd is called, so no load result can arrive
                // unhandled.
                sogouBannerView.setAdViewListener(new com.sogou.feedads.api.AdViewListener() {
                    public void onSuccess() {
                        removePlaceholder();
                        // The request-success report and the route are both recorded on success,
                        // which here doubles as the show event.
                        adBean.reportRequestAsync(BannerAdController.this.context,true,realPkg,"");
                        adView.reportRoute(true);
                        BannerAdController.this.adView.getListener().onAdShow();
                        adBean.reportShowAsync(BannerAdController.this.context, realPkg);
                        BannerAdController.this.adView.requestIfContinue();
                    }

                    public void onFailed(Exception e) {
                        adBean.reportRequestAsync(BannerAdController.this.context,false,realPkg,"onFailed: " + e.getMessage());
                        BannerAdController.this.adView.requestOtherSDK("onFailed: " + e.getMessage());
                    }

                    public void onAdClick() {
                        adBean.reportClickAsync(BannerAdController.this.context, realPkg);
                        BannerAdController.this.adView.getListener().onAdClick("");
                    }

                    // Unlike the other branches, a sogou close is not reported through adBean.
                    public void onClose() {
                        removeAdView();
                        BannerAdController.this.adView.getListener().onAdDismissed();
                    }
                });
                sogouBannerView.getAd();
                break;
            case "fenvezo":

                // AD_TYPE_BANNER selects AdSize.Banner; any other adType, including the default
                // -1, selects AdSize.NativeBanner.
                if (this.adType == AdConfig.AD_TYPE_BANNER) {
                    fenvezoBannerView = new com.fenvezo.union.AdView(this.context, AdSize.Banner, platformAdId, realPkg);
                }  else {
                    fenvezoBannerView = new com.fenvezo.union.AdView(this.context, AdSize.NativeBanner, platformAdId, realPkg);
                }
                // This network takes the interval in seconds directly.
                fenvezoBannerView.setBannerInterval(this.refreshInterval);
                fenvezoBannerView.setListener(new AdViewListener() {
                    @Override
                    public void onAdReady() {
                        // Here the route is recorded at ready time, and no request, show or click
                        // reports go through adBean.
                        adView.reportRoute(true);
                        if (notifyReady) {
                            BannerAdController.this.adView.getListener().onAdReady();
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        removeAdView();
                        BannerAdController.this.adView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        BannerAdController.this.adView.requestOtherSDK(reason);
                    }

                    @Override
                    public void onAdSwitch() {
                        BannerAdController.this.adView.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow() {
                        removePlaceholder();
                        // The close button and the host notification are posted to the main
                        // thread. removePlaceholder posts its own runnable first, so the
                        // placeholder goes before these run.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addCloseButton();
                                BannerAdController.this.adView.getListener().onAdShow();
                            }
                        });

                    }

                    @Override
                    public void onAdClick(String message) {
                        BannerAdController.this.adView.getListener().onAdClick(message);
                    }

                    @Override
                    public void onPlayCompleted() {

                    }

                    @Override
                    public void onAdSkip() {

                    }
                });
                break;
            case "toutiao":
                loadToutiaoBanner();
                break;
            case "gdt":
                // UnifiedBannerView is built from an Activity. Any other context falls back at
                // once and returns before showLoading, so no placeholder appears.
                if (this.context instanceof Activity) {
                    gdtUnifiedBanner = new UnifiedBannerView((Activity) this.context, this.adBean.getAppId(), platformAdId, new UnifiedBannerADListener() {
                        @Override
                        public void onNoAD(AdError adError) {
                            // The code and message are joined with no separator, e.g. code 5004
                            // with "no ad" gives "onNoAD: 5004no ad".
                            adBean.reportRequestAsync(BannerAdController.this.context,false,realPkg,"onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
                            BannerAdController.this.adView.requestOtherSDK("onNoAD: " + adError.getErrorCode() + adError.getErrorMsg());
                        }

                        @Override
                        public void onADReceive() {
                            adView.reportRoute(true);
                            adBean.reportRequestAsync(BannerAdController.this.context,true,realPkg,"");
                            if (notifyReady) {
                                BannerAdController.this.adView.getListener().onAdReady();
                            }
                        }

                        @Override
                        public void onADExposure() {
                            removePlaceholder();
                            // On exposure the gdt banner drops the close button that showLoading
                            // added.
                            if (closeButton != null && closeButton.getParent() == BannerAdController.this.adView) {
                                BannerAdController.this.adView.removeView(closeButton);
                            }
                            BannerAdController.this.adView.getListener().onAdShow();
                            adBean.reportShowAsync(BannerAdController.this.context, realPkg);
                            BannerAdController.this.adView.requestIfContinue();
                        }

                        @Override
                        public void onADClosed() {
                            removeAdView();
                            adBean.reportCloseAsync(BannerAdController.this.context, realPkg);
                            BannerAdController.this.adView.getListener().onAdDismissed();
                        }

                        @Override
                        public void onADClicked() {
                            BannerAdController.this.adView.getListener().onAdClick("");
                            adBean.reportClickAsync(BannerAdController.this.context, realPkg);
                        }

                        @Override
                        public void onADLeftApplication() {
                        }

                        @Override
                        public void onADOpenOverlay() {
                        }

                        @Override
                        public void onADCloseOverlay() {
                        }
                    });
                    // Sets the auto-refresh period before getAdView starts the first load.
                    gdtUnifiedBanner.setRefresh(refreshInterval);
                } else {
                    this.adView.requestOtherSDK("BannerAd 需要传入activity类型context");
                    return;
                }
                break;
            default:
                break;
        }
        // getAdView runs first and, for gdt, calls loadAD, so the load starts here. For toutiao
        // and unknown platforms it returns null and only the placeholder and close button are
        // shown.
        showLoading(getAdView());
    }

    /**
     * Posted to the main thread so it works from any callback thread. The parent check makes extra
     * calls, or a placeholder already cleared by removeAllViews, a no-op.
     */
    private void removePlaceholder() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (placeholderLayout != null && placeholderLayout.getParent() != null) {
                    ((ViewGroup) placeholderLayout.getParent()).removeView(placeholderLayout);
                }
            }
        });

    }

    /**
     * Each call issues a new express banner load, reusing the loader, slot and listener built on
     * the first call. refresh relies on this to reload.
     */
    private void loadToutiaoBanner() {
        if (toutiaoAdNative == null) {
            toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(context);
        }
        if (toutiaoAdSlot == null) {
            toutiaoAdSlot =new AdSlot.Builder()
                    .setCodeId(adBean.getPosId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expectedWidth , expectedHeight )
                    .setImageAcceptedSize(640, 320)
                    .build();
        }

        if (toutiaoListener == null) {
            toutiaoListener = new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    AdLog.info("ToutiaoExpressBanner  onError: "+code+message);
                    adBean.reportRequestAsync(BannerAdController.this.context,false,realPkg,"onError: " + code + message);
                    adView.requestOtherSDK("onError: " + code + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A null or empty list counts as a failed request and triggers a fallback.
                    if (ads == null || ads.size() == 0) {
                        adBean.reportRequestAsync(BannerAdController.this.context, false, realPkg, "onNativeExpressAdLoad: ads null");
                        adView.requestOtherSDK("onNativeExpressAdLoad: ads null");
                        return;
                    }
                    AdLog.info("ToutiaoExpressBanner  onNativeExpressAdLoad: ");
                    adView.reportRoute(true);
                    adBean.reportRequestAsync(BannerAdController.this.context, true, realPkg, "");
                    // Only the first ad is used, matching setAdCount(1).
                    toutiaoAd = ads.get(0);
                    // An interval of zero or less leaves the carousel period unset; 30 seconds
                    // becomes 30000 ms.
                    if (refreshInterval > 0) {
                        toutiaoAd.setSlideIntervalTime(refreshInterval * 1000);
                    }
                    toutiaoAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            BannerAdController.this.adView.getListener().onAdClick("");
                            adBean.reportClickAsync(BannerAdController.this.context, realPkg);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            // As in the gdt branch, the close button is taken off when the ad
                            // shows.
                            if (closeButton != null && closeButton.getParent() == BannerAdController.this.adView) {
                                BannerAdController.this.adView.removeView(closeButton);
                            }
                            BannerAdController.this.adView.getListener().onAdShow();
                            adBean.reportShowAsync(BannerAdController.this.context, realPkg);
                            BannerAdController.this.adView.requestIfContinue();
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            AdLog.info("ToutiaoExpressBanner  onRenderFail: "+code+msg);
                            adView.requestOtherSDK("TT BannerExpressAd onRenderFail: " + code + msg);
                        }


                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            AdLog.info("ToutiaoExpressBanner  onRenderSuccess: "+width+"--"+height);
                            // Clears everything in adView, including the placeholder and close
                            // button, then adds the rendered view.
                            adView.removeAllViews();
                            adView.addView(view);
                        }
                    });
                    if (toutiaoAd != null) {
                        List<FilterWord> filterWords = toutiaoAd.getFilterWords();
                        // Selecting a filter word closes the banner the same way the close button
                        // does, and catches and logs any exception.
                        dislikeDialog = new DislikeDialog(BannerAdController.this.context,filterWords);
                        dislikeDialog.setListener(new DislikeDialog.OnFilterSelectListener() {
                            @Override
                            public void onSelect(FilterWord filterWord) {
                                try {
                                    removeAdView();
                                    adBean.reportCloseAsync(BannerAdController.this.context, realPkg);
                                    adView.getListener().onAdDismissed();
                                } catch (Exception e) {
                                    AdLog.error(e);
                                }
                            }
                        });
                        // From API 26 apps must use TYPE_APPLICATION_OVERLAY; older releases use
                        // TYPE_SYSTEM_ALERT. Shown from an activity, DislikeDialog uses the
                        // activity's own window type instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            dislikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {
                            dislikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                        toutiaoAd.setDislikeDialog(dislikeDialog);
                    }
                    // Rendering starts only after the interaction listener and dislike dialog are
                    // attached, so the render callbacks reach them.
                    toutiaoAd.render();

                }
            };
        }

        toutiaoAdNative.loadBannerExpressAd(toutiaoAdSlot, toutiaoListener);

    }

    /**
     * Clears adView, then adds a centered placeholder of viewWidth by viewHeight with an icon over
     * a single-line label. After it come the network view, if any, and the close button.
     */
    private void showLoading(View view) {
        adView.removeAllViews();
        float density = DeviceInfo.getDisplayMetrics(context).density;

        placeholderLayout = new LinearLayout(context);
        placeholderLayout.setBackgroundColor(Color.parseColor("#e9f1fb"));
        placeholderLayout.setOrientation(LinearLayout.VERTICAL);
        int cur_width = viewWidth;
        int cur_height = viewHeight;
        // A zero height falls back to 15 percent of the width: 1080 px wide gives a 162 px
        // placeholder.
        if (cur_height == 0) {
            cur_height = (int) (viewWidth * 0.15);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cur_width, cur_height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        placeholderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        placeholderLayout.setLayoutParams(params);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(AdUtil.loadResourceBitmap("banner_default.png"));
        // The 39 dp icon, 7 dp bottom gap and 8 dp text are multiplied by density because these
        // sizes are set in pixels.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (39 * density), (int) (39 * density));
        params2.setMargins(0, 0, 0, (int) (7 * density));
        placeholderLayout.addView(imageView, params2);

        TextView txtView = new TextView(context);
        txtView.setSingleLine();
        // valueOf("END") resolves to TruncateAt.END, so overlong text ends in an ellipsis on its
        // one line.
        txtView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        txtView.setText("努力加载中...");
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(8 * density));
        txtView.setTextColor(Color.parseColor("#7caae7"));
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(-2, -2);
        placeholderLayout.addView(txtView, params3);

        adView.addView(placeholderLayout);
        if (view != null) {
            // -2 is WRAP_CONTENT for both dimensions.
            adView.addView(view, new ViewGroup.LayoutParams(-2, -2));
        }
        // Added after the network view, so the button comes later in adView's child order.
        addCloseButton();
    }
    /**
     * With floatWindow set, the whole window holding adView is removed through WindowManager.
     * Otherwise adView is only detached from its parent. In both cases its children are cleared,
     * and any exception is logged rather than thrown.
     */
    protected void removeAdView() {
        try {
            if (adView != null) {
                if (floatWindow) {
                    removeFromWindow(adView);
                } else if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Children are cleared after the view or window is removed, which also drops the
                // placeholder and close button.
                adView.removeAllViews();
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }
    /**
     * Walks up the parent chain and keeps the last View whose parent is non-null; that is the root
     * view of the window. If view has no parent, no window is removed. Errors are logged, not
     * thrown.
     */
    private void removeFromWindow(ViewGroup view) {
        View decorView = null;
        ViewParent viewParent = view;
        try {
            while (viewParent.getParent() != null) {
                decorView = (View) viewParent;
                viewParent = viewParent.getParent();
            }
            if (decorView != null) {
                // Looked up through the application context; the view is then removed from that
                // WindowManager.
                WindowManager windowManager = (WindowManager) view.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(decorView);
            }
            // Detaches view afterwards if it is still attached to a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Builds a 16 dp button at adView's top right with 6 dp margins. A click removes the ad,
     * reports the close and notifies onAdDismissed. Once closeButton exists, later calls do
     * nothing, even if it was taken out of adView.
     */
    public void addCloseButton() {
        if (closeButton == null) {
            float density = DeviceInfo.getDisplayMetrics(context).density;
            Bitmap icon = AdUtil.loadResourceBitmap("icon_cancel2.png");
            closeButton = new ImageView(adView.getContext());
            closeButton.setClickable(true);
            closeButton.setFocusable(false);
            closeButton.setImageBitmap(icon);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (16 * DeviceInfo.getDisplayMetrics(context).density)
                    , (int) (16 * DeviceInfo.getDisplayMetrics(context).density));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, (int) (6 * density), (int) (6 * density), 0);
            adView.addView(closeButton, params);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        removeAdView();
                        adBean.reportCloseAsync(BannerAdController.this.context, realPkg);
                        adView.getListener().onAdDismissed();
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            });
            AdLog.verbose("banner close btn initialized");
        }
    }


    /**
     * Releases each network object this controller created. Failures while dismissing the dislike
     * dialog are caught and ignored.
     */
    public void destroy() {

        if (fenvezoBannerView != null) {
            fenvezoBannerView.onDestroyAd();
            fenvezoBannerView = null;
        }
        if (baiduBannerView != null) {
            baiduBannerView.destroy();
            baiduBannerView = null;
        }
        if (gdtBannerView != null) {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }
        if (gdtUnifiedBanner != null) {
            gdtUnifiedBanner.destroy();
            AdLog.info("gdt 2.0banner ondestroy");
            gdtUnifiedBanner = null;
        }
        if (sogouBannerView != null) {
            AdLog.debug("sougou banner _destroy");
            sogouBannerView._destroy();
        }
        if (toutiaoAd != null) {
            toutiaoAd.destroy();
        }
        try {
            if (dislikeDialog != null) {
                dislikeDialog.dismiss();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Returns the network view the constructor created, with later checks overriding earlier ones.
     * It has side effects: for gdt banners it calls loadAD, so every call starts a load. toutiao
     * is not checked, so it returns null for that platform.
     */
    public View getAdView() {
        View view = null;
        if (baiduBannerView != null) {
            view = baiduBannerView;
        }
        if (fenvezoBannerView != null) {
            view = fenvezoBannerView;
        }
        if (gdtBannerView != null) {
            gdtBannerView.loadAD();
            view = gdtBannerView;
        }
        if (gdtUnifiedBanner != null) {
            gdtUnifiedBanner.loadAD();
            view = gdtUnifiedBanner;
        }
        if (sogouBannerView != null) {
            view = sogouBannerView;
        }
        return view;
    }


    /**
     * Only the first non-null network in the order below is refreshed. baidu only logs, toutiao
     * reloads through loadToutiaoBanner, and sogou is not handled.
     */
    public void refresh() {
        if (baiduBannerView != null) {
            AdLog.info("Baidu SDK 不支持");
            return;
        }
        if (fenvezoBannerView != null) {
            fenvezoBannerView.refreshBannerNow();
            return;
        }
        if (gdtUnifiedBanner != null) {
            gdtUnifiedBanner.loadAD();
            return;
        }
        if (gdtBannerView != null) {
            gdtBannerView.loadAD();
            return;
        }
        if (toutiaoAd != null) {
            loadToutiaoBanner();
        }


    }

     /**
      * Passes the given value unchanged to whichever of the gdt unified banner and the loaded
      * toutiao ad exist; for other networks it has no effect.
      */
     void setRefreshInterval(int second) {
        if (gdtUnifiedBanner != null) {
            gdtUnifiedBanner.setRefresh(second);
        }
        if (toutiaoAd != null) {
            toutiaoAd.setSlideIntervalTime(second);
        }
    }

    /**
     * Declared last, but field initializers run before the constructor body, so the constructor's
     * adType is what the fenvezo branch reads.
     */
    private int adType = -1;
    private boolean flagS = true;
    private boolean flagP = false;


}
