/*
 * Runs one splash-ad attempt for a single ad source. The constructor reads the platform, position
 * and source id from the AdReportInfo and asks the matching SDK for a splash ad, or, for
 * self-render sources, fetches a native ad and lays it out by hand. SDK callbacks become the
 * AdView listener's show, click and dismiss events and request, show, click and close reports, and
 * failures hand control back through adView.requestOtherSDK. A main-thread Handler holds every
 * countdown and dismissal timer, a home-key receiver follows the gdt load and the OAD overlay, and
 * destroy() tears these down.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.bean.AdReportInfo;
import com.fenvezo.polyunion.bean.AdTemplate;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdViewListener;
import com.fenvezo.union.NativeAds;
import com.fenvezo.union.NativeAdsListener;
import com.fenvezo.union.core.NativeAdResponse;
import com.fenvezo.union.util.DeviceInfo;
import com.android.oad.AdCallback;
import com.android.oad.AdDetailView;
import com.android.oad.DeepLinkCallback;
import com.android.oad.DexProxy;
import com.android.oad.OadInterface;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdData;
import com.sogou.feedads.api.AdRequestListener;
import com.sogou.feedads.api.view.SplashADView;

import java.util.ArrayList;

/**
 * Each instance serves exactly one attempt. requestSplashAd is private and called only from the
 * constructor, so once the object exists the request is already in flight, and callbacks keep
 * arriving until the caller calls destroy().
 */
class SplashAdController {

    /**
     * Obtained from the application context. It is used only to add and remove the OAD detail
     * overlay window.
     */
    private WindowManager windowManager;
    private Context context;
    /**
     * Assigned only in the "fenvezo" splash branch. dismissRunnable and destroy() call onDestroyAd
     * on it only when it is non-null, so other platforms skip that step.
     */
    private com.fenvezo.union.AdView fenvezoView;
    private SplashAd baiduSplashAd;
    private SplashAD gdtSplashAd;
    private TTAdNative ttAdNative;
    /**
     * Guards the toutiao onAdShow callback so the listener's onAdShow and the show report fire
     * once, even if the SDK reports a show more than once.
     */
    private boolean splashShown;
    /**
     * Assigned only on the sougou native path. destroy() uses a non-null value as its cue to call
     * the static AdClient.destroy(); the sougou splash path builds its client without storing it
     * here.
     */
    private AdClient sougouClient;
    private AdView adView;
    /**
     * Supplies platform, posId, appId and sourceId, and carries every async report (request, show,
     * click, close). Each report is tagged with realPkg.
     */
    private AdReportInfo adRecord;
    /**
     * Receives the ad views themselves, while container below receives the skip button and the OAD
     * model view. The two may differ, so code that adds views must pick the right one.
     */
    private ViewGroup adContainer;
    /**
     * Required by the sougou splash branch, which fails over to the next SDK when it is null, and
     * handed to that SDK as its target intent.
     */
    Intent finishIntent;
    /**
     * May be replaced by a one-entry default list when null or empty. The caller's list is never
     * modified; the field simply points at a new list.
     */
    ArrayList<AdTemplate> templates;
    /**
     * Used by the fenvezo branch only when both sizes are positive. The toutiao branch passes them
     * as the accepted image size even when they are zero.
     */
    private int adWidth = 0;
    private int adHeight = 0;

    private String platform;
    private String pkgName;
    private String posId;
    private ViewGroup container;
    /**
     * A new receiver is created on every registration and overwrites this field.
     * receiverUnregistered tracks only the receiver held here.
     */
    private BroadcastReceiver homeKeyReceiver;
    /**
     * Set back to false after each successful registration and set true after each unregister.
     * Every unregister path checks it first, so the same receiver is not unregistered twice.
     */
    private boolean receiverUnregistered = false;
    private OadInterface oadInterface;
    /**
     * Set by the OAD onAdShowing callback. The duration timer calls onAdActivityStop only when
     * this is true, so a model that never showed is not stopped.
     */
    private boolean oadShowing = false;
    // set when the home key is pressed while the gdt splash is loading
    private boolean homeKeyPressed = false;
    /**
     * Non-null exactly while the OAD detail overlay is attached to windowManager. Every removal
     * path nulls it, and the home-key receiver uses that to decide whether there is a window to
     * remove.
     */
    private LinearLayout oadDetailLayout;
    /**
     * Passed to every adRecord report, to the fenvezo SDK objects, and to the fenvezo native
     * request.
     */
    String realPkg = "";
    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread.
     * removeCallbacksAndMessages(null) on it cancels the skip countdown, the 5-second native
     * dismissal and the OAD duration timer together.
     */
    private Handler mainHandler;
    private TextView skipView;
    /**
     * Starts at 5 and is never reset. If addSkipButton ran twice, the second button would count on
     * from wherever the first had stopped.
     */
    private int countdown = 5;
    /**
     * Source ids that should be served as self-rendered native ads instead of SDK splash views.
     * Null is treated as an empty list.
     */
    private ArrayList<Integer> selfRenderSourceIds;

    /**
     * Field assignment must come before requestSplashAd(), because every branch reads platform,
     * posId, the containers and mainHandler, and SDK callbacks can fire soon after the call
     * returns.
     */
    SplashAdController(Context context, AdView adView, AdReportInfo adRecord, ViewGroup adContainer, ViewGroup container,
                              Intent intent, ArrayList<AdTemplate> templates, int adWidth, int adHeight,String realPkg, String pkgName, ArrayList<Integer> selfRenderSourceIds) {

        DisplayMetrics dm = DeviceInfo.getDisplayMetrics(context);
        float density = dm.density;

        this.context = context;
        this.realPkg = realPkg;
        this.pkgName = pkgName;
        this.adView = adView;
        this.adRecord = adRecord;
        this.platform = adRecord.getPlatform();
        this.posId = adRecord.getPosId();
        this.container = container;
        this.adContainer = adContainer;
        this.finishIntent = intent;
        this.templates = templates;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.selfRenderSourceIds = selfRenderSourceIds;
        mainHandler = new Handler(Looper.getMainLooper());

        // The application context is used so the WindowManager is not tied to an Activity that may
        // finish while the OAD overlay is open.
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // The start time is recorded before any SDK is asked, so a later report's timing covers
        // the whole request.
        this.adRecord.setStartTime(System.currentTimeMillis());
        // This must stay the last statement of the constructor; moving it earlier would let
        // branches read unset fields.
        requestSplashAd();
    }

    /**
     * Called from each branch that shows its own splash (fenvezo, baidu and both native paths)
     * after the listener's onAdShow. It places a countdown label at the top right of container. At
     * density 3 the label is 216 by 78 px, with a 165 px top margin and a 48 px right margin.
     */
    private void addSkipButton() {

        DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
        float density = metrics.density;

        skipView = new TextView(context);
        skipView.setGravity(Gravity.CENTER);
        // The label shows the remaining seconds followed by fixed text; it starts at the current
        // countdown value.
        skipView.setText(countdown + "s跳过广告");
        skipView.setTextColor(Color.parseColor("#FFFFFF"));
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        AdUtil.applyTranslucentRoundBackground(context, skipView);

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int) (72 * density), (int) (26 * density));
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.setMargins(0, (int) (55 * density), (int) (16 * density), 0);
        skipView.setLayoutParams(rp);

        if (skipView.getParent() != null) {
            ((ViewGroup) skipView.getParent()).removeView(skipView);
        }
        // With a null container the label is never attached, but the countdown runnable and the
        // click listener are still set up on the detached view.
        if (container != null) {
            container.addView(skipView);
        }

        // Ticks once per second: 5 becomes 4, 3, 2, 1 and then 0, about five seconds after the
        // button appears. The tick only updates the text and does not dismiss anything; dismissal
        // comes from the SDK, the native 5-second timer or a click.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                skipView.setText(countdown + "s跳过广告");
                if (countdown <= 0) {
                    // At zero the tick stops rescheduling and the label stays showing 0. Clicking
                    // it still dismisses through dismissRunnable.
                    mainHandler.removeCallbacks(this);
                } else {
                    // Removing this runnable before reposting keeps at most one pending tick of it
                    // in the queue.
                    mainHandler.removeCallbacks(this);
                    mainHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // A click posts dismissRunnable instead of running it inline, then sends the close report.
        // The report goes out even when the dismissal has already been delivered by another path.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.post(dismissRunnable);
                adRecord.reportCloseAsync(context,realPkg);
            }
        });
    }

    /**
     * This is shared by the skip button. Clearing every pending message cancels both the countdown
     * tick and any auto-dismiss timer, the fenvezo view's own included, so this path produces a
     * single onAdDismissed. A listener exception is logged, not rethrown.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mainHandler.removeCallbacksAndMessages(null);
                // fenvezoView is non-null only after the fenvezo splash branch ran. On every other
                // platform this step is skipped and only the listener is told.
                if (fenvezoView != null) {
                    fenvezoView.onDestroyAd();
                }
                adView.getListener().onAdDismissed();
            } catch (Exception e) {
                AdLog.logException(e);
            }
        }
    };

    /**
     * Handles only the "fenvezo" and "sougou" platforms; any other platform leaves the switch
     * without a request or a fallback. Success ends in showNativeAd or showSougouNativeAd, both of
     * which draw on a worker thread first.
     */
    private void requestNativeAd() {
        switch (platform) {
            case "fenvezo":
                // The FenveZo native request needs an Activity. Any other Context goes straight to
                // the next SDK.
                if (!(context instanceof Activity)) {
                    adView.requestOtherSDK("request FenveZo NativeSplash,but Context is not Activity type!");
                    return;
                }
                // Asks for a single ad (count 1) on the record's position, tagged with realPkg.
                NativeAds nativeAds = new NativeAds((Activity) context, adRecord.getPosId(), 1, realPkg);
                nativeAds.setListener(new NativeAdsListener() {
                    @Override
                    public void onAdReady(ArrayList<NativeAdResponse> list) {
                        // A null or empty list is handled like onAdFailed: the next SDK is tried
                        // and nothing is drawn.
                        if (list == null || list.size() <= 0) {
                            adView.requestOtherSDK("request FenveZo NativeAds,but onAdReady return data null!");
                            return;
                        }
                        // Unlike the sougou path, fenvezo native success sends only the route
                        // report, with no adRecord request report.
                        adView.reportRoute(true);
                        // Only the first response is used, and its image URL, title and app flag
                        // drive the layout.
                        NativeAdResponse nativeAdResponse = list.get(0);
                        showNativeAd(nativeAdResponse, nativeAdResponse.getImgUrl(), nativeAdResponse.getTitle(), nativeAdResponse.isAppAd());
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        adView.requestOtherSDK(msg);
                    }
                });
                break;
            case "sougou":
                AdClient.Builder builder = AdClient.newClient();
                // The sougou client is keyed by the record's appId as pid and its posId as mid.
                builder.pid(adRecord.getAppId()).mid(adRecord.getPosId());
                // With no templates supplied, one default entry of type 1 at 620 by 310 is used so
                // the request always carries a size.
                if (templates == null || templates.size() <= 0) {
                    templates = new ArrayList<>();
                    templates.add(new AdTemplate(1, 620, 310));
                }
                if (templates != null) {
                    for (int i = 0; i < templates.size(); i++) {
                        AdTemplate adTemplate = templates.get(i);
                        // Only type-1 templates are registered, each mapped to template 103 with
                        // its own width and height. Entries of any other type are skipped without
                        // notice.
                        if (adTemplate.getAdTemplate() == 1) {
                            builder.addAdTemplate(103, adTemplate.getWidth(), adTemplate.getHeight());
                        }
                    }
                }
                sougouClient = builder.create();
                sougouClient.with().getAd(new AdRequestListener() {
                    @Override
                    public void onSuccess(AdData adData) {
                        AdLog.debug("Sougou NativeAd onSuccess");
                        // A null adData counts as failure: a failed request report is sent and the
                        // next SDK is tried.
                        if (adData == null) {
                            adRecord.reportRequestAsync(context,false,realPkg,"onSuccess: adData null");
                            adView.requestOtherSDK("onSuccess: adData null");
                            return;
                        }
                        adView.reportRoute(true);
                        adRecord.reportRequestAsync(context,true,realPkg,"");
                        String mainImgUrl;
                        String title;
                        AdLog.warn("Sougou native splash title: " + adData.getTitle() + "--desc: " + adData.getClient());

                        // Templates 203 and 206 are drawn with the app-ad (download) button style,
                        // any other template with the view style. Both branches read the first
                        // image, so the data must carry at least one.
                        int templ = adData.getTemplateid();
                        if (templ == 203 || templ == 206) {
                            mainImgUrl = adData.getImglist()[0];
                            title = adData.getTitle();
                            showSougouNativeAd(adData, mainImgUrl, title, true);
                        } else {
                            mainImgUrl = adData.getImglist()[0];
                            title = adData.getTitle();
                            showSougouNativeAd(adData, mainImgUrl, title, false);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A failure both reports the request as failed with the exception message
                        // and falls through to the next SDK with the same text.
                        AdLog.debug("Sougou NativeAd onFailed: " + e.getMessage());
                        adRecord.reportRequestAsync(context,false,realPkg,"onFailed: " + e.getMessage());
                        adView.requestOtherSDK("onFailed: " + e.getMessage());
                    }
                });
                break;
        }
    }

    /**
     * Downloads the artwork on a new thread, then builds the card on the main thread and attaches
     * it to adContainer. The impression, skip button and 5-second auto-dismiss are armed only when
     * response is non-null.
     */
    private void showNativeAd(final NativeAdResponse response, final String mainImgUrl, final String title, final boolean isAppAd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both bitmaps load off the main thread; the image download is given a 6000
                // timeout. Views are built only after the post back to mainHandler.
                final Bitmap gradientBitmap = AdUtil.loadResourceBitmap("native_splash_back.jpg");
                final Bitmap imgBitmap = AdUtil.downloadBitmap(mainImgUrl, 6000);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Layout sizes are designed against the full screen and then scaled by how
                        // much of the screen adContainer fills. A 1080 by 1920 screen with a 1080
                        // by 1600 container gives wScale 1.0 and hScale about 0.833.
                        float w = DeviceInfo.getDisplayMetrics(context).widthPixels;
                        float h = DeviceInfo.getDisplayMetrics(context).heightPixels;
                        float mW = adContainer.getWidth();
                        float mH = adContainer.getHeight();
                        AdLog.debug("mViewGroup：w：" + mW + " h：" + mH);
                        DisplayMetrics dm = DeviceInfo.getDisplayMetrics(context);
                        float density = dm.density;

                        float wScale = mW / w;
                        float hScale = mH / h;

                        // The horizontal margin is 10 dp scaled by width. At density 3 and wScale
                        // 1 that is 30 px, shared by the image's right edge and the title's left
                        // edge.
                        Float value = 10 * density * wScale;
                        int imageViewMg = value.intValue();

                        LinearLayout imageLayout = new LinearLayout(context);
                        imageLayout.setOrientation(LinearLayout.VERTICAL);

                        // The card is 281 dp wide, scaled by wScale, and placed 201 dp from the
                        // top, scaled by hScale. At density 3 with the scales above, that is 843
                        // px wide with a 502 px top margin.
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (density * 281 * wScale),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(0, (int) (density * 201 * hScale), 0, 0);
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageLayout.setLayoutParams(params1);
                        // Before API 21 there is no elevation, so a white fill with a 1 dp grey
                        // stroke stands in for the card edge. Below API 16 no background is set at
                        // all, because setBackground is missing there.
                        if (Build.VERSION.SDK_INT < 21) {

                            int colorStroke = Color.parseColor("#D3D0D4");
                            int colorFill = Color.parseColor("#FFFFFF");
                            GradientDrawable gd = new GradientDrawable();
                            gd.setColor(colorFill);
                            gd.setStroke((int) (1 * density), colorStroke);
                            if (Build.VERSION.SDK_INT >= 16) {
                                imageLayout.setBackground(gd);
                            }
                        } else {
                            // From API 21 a plain white card with 4 dp elevation draws a shadow
                            // instead of a stroke.
                            imageLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            imageLayout.setElevation(4 * density);
                        }
                        ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(imgBitmap);
                        imageView.setAdjustViewBounds(true);
                        // The image is 262 dp wide, scaled by width, with adjustViewBounds so its
                        // height follows the bitmap's aspect ratio. Its margins are 9 dp left and
                        // top, the shared margin on the right, and 13 dp below.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (density * 262 * wScale),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) (9 * density * wScale), (int) (9 * density * hScale), imageViewMg, (int) (13 * density * hScale));
                        imageView.setLayoutParams(params);
                        imageLayout.addView(imageView);

                        TextView textView = new TextView(context);
                        textView.setText(title);
                        textView.setSingleLine();
                        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        // The size is given in pixels as density times 15, so it scales with
                        // density but ignores the user's font scale and the container scale.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (density * 15));
                        textView.setTextColor(Color.parseColor("#313131"));
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params3.setMargins(imageViewMg, 0, 0, (int) (13 * density * hScale));
                        imageLayout.addView(textView, params3);

                        // The card needs an id because the button below is placed with a BELOW
                        // rule that refers to it. Before API 17, generateViewId is unavailable and
                        // AdUtil.nextRequestId supplies the id.
                        int imageLayoutId;
                        if (Build.VERSION.SDK_INT < 17) {
                            imageLayoutId = AdUtil.nextRequestId();
                            imageLayout.setId(imageLayoutId);
                        } else {
                            imageLayout.setId(View.generateViewId());
                        }

                        RelativeLayout mRelativeLayout = new RelativeLayout(context);
                        // The action button is 140 by 34 dp, both scaled, centred horizontally, 47
                        // dp under the card. At density 3 with the scales above that is 420 by 85
                        // px with a 117 px gap.
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (140 * density * wScale),
                                (int) (34 * density * hScale));
                        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params2.addRule(RelativeLayout.BELOW, imageLayout.getId());
                        params2.setMargins(0, (int) (47 * density * hScale), 0, 0);
                        mRelativeLayout.setLayoutParams(params2);
                        if (isAppAd) {
                            AdUtil.applyStrokedBackground(context, mRelativeLayout, "#1BB9A3");
                        } else {
                            AdUtil.applyStrokedBackground(context, mRelativeLayout, "#3FA3E7");
                        }
                        TextView textView2 = new TextView(context);
                        textView2.setSingleLine();
                        textView2.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        if (isAppAd) {
                            textView2.setText("立即下载");
                        } else {
                            textView2.setText("立即查看");
                        }
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (density * 13));
                        textView2.setTextColor(Color.parseColor("#FFFFFF"));
                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params4.addRule(RelativeLayout.CENTER_IN_PARENT);
                        textView2.setLayoutParams(params4);
                        mRelativeLayout.addView(textView2);
                        if (Build.VERSION.SDK_INT >= 21) {
                            mRelativeLayout.setElevation(2 * density);
                        }
                        final RelativeLayout mainLayout = new RelativeLayout(context);
                        mainLayout.addView(imageLayout);
                        mainLayout.addView(mRelativeLayout);
                        // The background bitmap is set on adContainer itself, so it fills behind
                        // the card; the older setBackgroundDrawable call covers API levels below
                        // 16.
                        if (Build.VERSION.SDK_INT >= 16) {
                            adContainer.setBackground(new BitmapDrawable(context.getResources(), gradientBitmap));
                        } else {
                            adContainer.setBackgroundDrawable(new BitmapDrawable(context.getResources(), gradientBitmap));
                        }

                        adContainer.addView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // The whole container is the click target. A click is forwarded to the SDK
                        // response before the listener is told.
                        adContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (response != null) {
                                    response.setAdClick(v);
                                    adView.getListener().onAdClick("");
                                }
                            }
                        });
                        // response is the first item of a non-empty list and has already been
                        // used, so it is non-null in practice. If it were null, no show, skip
                        // button or timer would be set up and the card would stay until the caller
                        // removed it.
                        if (response != null) {
                            response.setAdImpression(adContainer);
                            adView.getListener().onAdShow();
                            addSkipButton();
                            //展示5s后移除广告
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainHandler.removeCallbacksAndMessages(null);
                                    adView.getListener().onAdDismissed();
                                }
                            },5000);

                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Builds the same card as showNativeAd, with the same sizes and scaling. It differs in using
     * the sougou AdData for impression and click, in sending adRecord show and click reports, and
     * in forwarding raw touches to the sougou client.
     */
    private void showSougouNativeAd(final AdData data, final String mainImgUrl, final String title, final boolean isAppAd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap gradientBitmap = AdUtil.loadResourceBitmap("native_splash_back.jpg");
                final Bitmap imgBitmap = AdUtil.downloadBitmap(mainImgUrl, 6000);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same scale factors as in showNativeAd: container size divided by
                        // screen size, used on every dp value below.
                        float w = DeviceInfo.getDisplayMetrics(context).widthPixels;
                        float h = DeviceInfo.getDisplayMetrics(context).heightPixels;
                        float mW = adContainer.getWidth();
                        float mH = adContainer.getHeight();
                        AdLog.debug("mViewGroup：w：" + mW + " h：" + mH);
                        DisplayMetrics dm = DeviceInfo.getDisplayMetrics(context);
                        float density = dm.density;

                        float wScale = mW / w;
                        float hScale = mH / h;

                        Float value = 10 * density * wScale;
                        int imageViewMg = value.intValue();

                        LinearLayout imageLayout = new LinearLayout(context);
                        imageLayout.setOrientation(LinearLayout.VERTICAL);

                        // The card is 281 dp wide, scaled, and 201 dp from the top, the same as in
                        // showNativeAd.
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (density * 281 * wScale),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(0, (int) (density * 201 * hScale), 0, 0);
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageLayout.setLayoutParams(params1);
                        // The same API-level split as in showNativeAd for the card background: a
                        // stroke below 21 (and nothing below 16), elevation from 21.
                        if (Build.VERSION.SDK_INT < 21) {

                            int colorStroke = Color.parseColor("#D3D0D4");
                            int colorFill = Color.parseColor("#FFFFFF");
                            GradientDrawable gd = new GradientDrawable();
                            gd.setColor(colorFill);
                            gd.setStroke((int) (1 * density), colorStroke);
                            if (Build.VERSION.SDK_INT >= 16) {
                                imageLayout.setBackground(gd);
                            }
                        } else {
                            imageLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            imageLayout.setElevation(4 * density);
                        }
                        ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(imgBitmap);
                        imageView.setAdjustViewBounds(true);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (density * 262 * wScale),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) (9 * density * wScale), (int) (9 * density * hScale), imageViewMg, (int) (13 * density * hScale));
                        imageView.setLayoutParams(params);
                        imageLayout.addView(imageView);

                        TextView textView = new TextView(context);
                        textView.setText(title);
                        textView.setSingleLine();
                        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (density * 15));
                        textView.setTextColor(Color.parseColor("#313131"));
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params3.setMargins(imageViewMg, 0, 0, (int) (13 * density * hScale));
                        imageLayout.addView(textView, params3);

                        // The id is required by the BELOW rule on the button; nextRequestId covers
                        // API levels before 17.
                        int imageLayoutId;
                        if (Build.VERSION.SDK_INT < 17) {
                            imageLayoutId = AdUtil.nextRequestId();
                            imageLayout.setId(imageLayoutId);
                        } else {
                            imageLayout.setId(View.generateViewId());
                        }

                        RelativeLayout mRelativeLayout = new RelativeLayout(context);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (140 * density * wScale),
                                (int) (34 * density * hScale));
                        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params2.addRule(RelativeLayout.BELOW, imageLayout.getId());
                        params2.setMargins(0, (int) (47 * density * hScale), 0, 0);
                        mRelativeLayout.setLayoutParams(params2);
                        if (isAppAd) {
                            AdUtil.applyStrokedBackground(context, mRelativeLayout, "#1BB9A3");
                        } else {
                            AdUtil.applyStrokedBackground(context, mRelativeLayout, "#3FA3E7");
                        }
                        TextView textView2 = new TextView(context);
                        textView2.setSingleLine();
                        textView2.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        if (isAppAd) {
                            textView2.setText("立即下载");
                        } else {
                            textView2.setText("立即查看");
                        }
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (density * 13));
                        textView2.setTextColor(Color.parseColor("#FFFFFF"));
                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params4.addRule(RelativeLayout.CENTER_IN_PARENT);
                        textView2.setLayoutParams(params4);
                        mRelativeLayout.addView(textView2);
                        if (Build.VERSION.SDK_INT >= 21) {
                            mRelativeLayout.setElevation(2 * density);
                        }
                        final RelativeLayout mainLayout = new RelativeLayout(context);
                        mainLayout.addView(imageLayout);
                        mainLayout.addView(mRelativeLayout);
                        // The background bitmap goes on adContainer, as in showNativeAd.
                        if (Build.VERSION.SDK_INT >= 16) {
                            adContainer.setBackground(new BitmapDrawable(context.getResources(), gradientBitmap));
                        } else {
                            adContainer.setBackgroundDrawable(new BitmapDrawable(context.getResources(), gradientBitmap));
                        }

                        adContainer.addView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // A click first notifies the sougou data, then sends the click report,
                        // then tells the listener. Nothing happens when data is null.
                        adContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (data != null) {
                                    data.onAdClick(context);
                                    adRecord.reportClickAsync(context,realPkg);
                                    adView.getListener().onAdClick("");
                                }
                            }
                        });
                        // Down and up events are passed to the static AdClient.onTouch. Returning
                        // false leaves the event unconsumed, so the click listener above still
                        // fires.
                        adContainer.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        AdLog.debug("Sougou Native Splash ACTION_DOWN");
                                        AdClient.onTouch(event);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        AdLog.debug("Sougou Native Splash ACTION_UP");
                                        AdClient.onTouch(event);
                                        break;
                                }
                                return false;
                            }
                        });
                        // Impression is reported to both the SDK data and adRecord before the
                        // listener's onAdShow, then the skip button and the 5-second dismissal are
                        // armed as in showNativeAd.
                        if (data != null) {
                            data.onAdImpression(context);
                            adRecord.reportShowAsync(context,realPkg);
                            adView.getListener().onAdShow();
                            addSkipButton();
                            //展示5s后移除广告
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainHandler.removeCallbacksAndMessages(null);
                                    adView.getListener().onAdDismissed();
                                }
                            },5000);
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Picks one request path per platform. Every path ends in either a visible ad with callbacks
     * wired to adView, or a call to adView.requestOtherSDK. The exception is OAD with a blank
     * pkgName, which goes straight to onAdDismissed.
     */
    private void requestSplashAd() {

        // The source id, not the platform string, decides whether the native path is taken.
        int sourceId = adRecord.getSourceId();
        // Sources 35 and 0 are the only ones checked against the self-render list. When the source
        // is listed, the splash request is replaced by a native-style request for the same platform.
        // requestNativeAd handles only "fenvezo" and "sougou"; for any other platform it requests
        // nothing and does not call requestOtherSDK.
        if (sourceId == AdConfig.SDK_SOURCE_SOUGOU || sourceId == AdConfig.SDK_SOURCE_FENVEZO) {
            if (selfRenderSourceIds != null && selfRenderSourceIds.contains(sourceId)) {
                requestNativeAd();
                return;
            }
        }
        // Platforms outside the six cases fall out of the switch with no request and no fallback.
        switch (platform) {
            case "sougou":
                // The sougou splash needs three things, checked in order: a finish intent, a blank
                // pkgName, and an Activity context. The first one missing logs a warning and hands
                // over to the next SDK with the same message.
                if (finishIntent == null) {
                    AdLog.warn("必须调用adview.setSougouFinishIntent(Intent intent)方法设置跳转intent");
                    adView.requestOtherSDK("必须调用adview.setSougouFinishIntent(Intent intent)方法设置跳转intent");
                } else if (AdUtil.isNotBlank(pkgName)) {
                    AdLog.warn("搜狗SDK开屏不支持该广告位置");
                    adView.requestOtherSDK("搜狗SDK开屏不支持该广告位置");
                } else if (!(context instanceof Activity)) {
                    AdLog.warn("开屏广告的context必须传入Activity");
                    adView.requestOtherSDK("开屏广告的context必须传入Activity");
                } else {
                    // The default is a single type-4 template at 1080 by 1920. Unlike the native
                    // path, the template sizes are not passed to the builder here.
                    if (templates == null || templates.size() <= 0) {
                        templates = new ArrayList<>();
                        templates.add(new AdTemplate(4, 1080, 1920));
                    }
                    final SplashADView mSplashADView = new SplashADView(context);
                    // adContainer is emptied so the sougou view is its only child. The SDK is then
                    // pointed at that view by id.
                    adContainer.removeAllViews();
                    adContainer.addView(mSplashADView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // getSplashADView takes a view id, so the view must have one. Before API 17,
                    // AdUtil.nextRequestId supplies it.
                    if (Build.VERSION.SDK_INT < 17) {
                        mSplashADView.setId(AdUtil.nextRequestId());
                    } else {
                        mSplashADView.setId(View.generateViewId());
                    }
                    AdClient.Builder builder = AdClient.newClient();
                    builder.pid(adRecord.getAppId()).mid(adRecord.getPosId());
                    // Template types map to ids as follows: 4 to 904, 5 to 106, 7 to 206, 6 to
                    // 203, and 1 to 103. Any other type is skipped, so a list holding only unknown
                    // types registers none.
                    for (int i = 0; i < templates.size(); i++) {
                        AdTemplate adTemplate = templates.get(i);
                        if (adTemplate.getAdTemplate() == 4) {
                            builder.addAdTemplate(904);
                        } else if (adTemplate.getAdTemplate() == 5) {
                            builder.addAdTemplate(106);
                        } else if (adTemplate.getAdTemplate() == 7) {
                            builder.addAdTemplate(206);
                        } else if (adTemplate.getAdTemplate() == 6) {
                            builder.addAdTemplate(203);
                        } else if (adTemplate.getAdTemplate() == 1) {
                            builder.addAdTemplate(103);
                        }
                    }
                    // The request allows cancelling, uses a timeout of 5 and is passed
                    // finishIfFailed(false), so a failure comes back through onFailed below, where
                    // the next SDK is tried, rather than ending at finishIntent.
                    builder.create().with((Activity) context).getSplashADView(mSplashADView.getId())
                            .cancelable(true)
                            .setTimeout(5)
                            .finishIfFailed(false)
                            .setTargetIntent(finishIntent)
                            .setAdViewListener(new com.sogou.feedads.api.AdViewListener() {
                                @Override
                                public void onSuccess() {
                                    adView.reportRoute(true);
                                    adRecord.reportRequestAsync(context,true,realPkg,"");
                                    adRecord.reportShowAsync(context,realPkg);
                                    adView.getListener().onAdShow();
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    // The failed view is detached before the next SDK runs, so
                                    // that SDK starts from a container without it.
                                    if (mSplashADView.getParent() != null) {
                                        ViewGroup currentGroup = (ViewGroup) mSplashADView.getParent();
                                        currentGroup.removeView(mSplashADView);
                                    }
                                    adRecord.reportRequestAsync(context,false,realPkg,"onFailed: " + e.getMessage());
                                    adView.requestOtherSDK("onFailed: " + e.getMessage());
                                }

                                @Override
                                public void onAdClick() {
                                    adRecord.reportClickAsync(context,realPkg);
                                    adView.getListener().onAdClick("");
                                }

                                @Override
                                public void onClose() {
                                    // Closing on this path calls onSougouDismissed rather than
                                    // onAdDismissed, and no skip button is added for the sougou
                                    // splash.
                                    adView.getListener().onSougouDismissed();
                                    adRecord.reportCloseAsync(context,realPkg);
                                }
                            }).getAd();
                }
                break;
            case "fenvezo":
                // The fenvezo splash view is built for posId and realPkg. It is kept in
                // fenvezoView so dismissRunnable and destroy() can tear it down.
                fenvezoView = new com.fenvezo.union.AdView(context, AdSize.SplashAd, posId, realPkg);
                // The size override is static and keyed by posId, and it applies only when both
                // dimensions are positive.
                if (adWidth > 0 && adHeight > 0) {
                    com.fenvezo.union.AdView.setAdSize(posId, adWidth, adHeight);
                }
                fenvezoView.setListener(new AdViewListener() {
                    @Override
                    public void onAdSwitch() {
                        adView.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow() {
                        adView.getListener().onAdShow();
                        // The skip button is added only once the SDK reports a show, so a failed
                        // load never shows a countdown.
                        addSkipButton();
                    }

                    @Override
                    public void onAdReady() {
                        // Route reporting happens on ready rather than on show. This branch sends
                        // no adRecord request, show or click reports.
                        adView.reportRoute(true);
                        adView.getListener().onAdReady();
                    }

                    @Override
                    public void onAdFailed(String s) {
                        adView.requestOtherSDK(s);
                    }

                    @Override
                    public void onAdSkip() {
                    }

                    @Override
                    public void onAdDismissed() {
                        adView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onPlayCompleted() {
                    }

                    @Override
                    public void onAdClick(String info) {
                        adView.getListener().onAdClick(info);
                    }
                });
                // The view is added without clearing adContainer first, unlike the sougou and
                // toutiao branches.
                adContainer.addView(fenvezoView);
                break;

            case "baidu":

                SplashAdListener baiduSplashListener = new SplashAdListener() {
                    @Override
                    public void onAdDismissed() {
                        AdLog.debug("baidu splashad onAdDismissed");
                        // Dismissal here sends no close report, unlike the gdt and toutiao paths.
                        adView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // A failure reports the reason and moves to the next SDK. The later
                        // callbacks are never reached.
                        adRecord.reportRequestAsync(context,false,realPkg,"onAdFailed: " + reason);
                        adView.requestOtherSDK("onAdFailed: " + reason);
                    }

                    @Override
                    public void onAdPresent() {
                        // Presenting counts as both route and request success. The listener's
                        // onAdShow, the skip button and the show report then follow in that order.
                        adView.reportRoute(true);
                        adRecord.reportRequestAsync(context,true,realPkg,"");
                        adView.getListener().onAdShow();
                        addSkipButton();
                        adRecord.reportShowAsync(context,realPkg);
                    }

                    @Override
                    public void onAdClick() {
                        adView.getListener().onAdClick("");
                        adRecord.reportClickAsync(context,realPkg);
                    }
                };
                // The SDK object is built with adContainer and the listener, and nothing else
                // starts it in this code. It is kept only so destroy() can call destroy() on it.
                baiduSplashAd = new SplashAd(context, adContainer, baiduSplashListener, posId, true);
                break;

            case "gdt":
                // Each gdt callback that ends the loading phase (dismiss, present, click and
                // exposure) clears homeKeyPressed and unregisters the receiver. After that, a home
                // press is no longer treated as a quit during loading.
                SplashADListener gdtListener = new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        AdLog.debug("gdt splashad onAdDismissed");
                        homeKeyPressed = false;
                        unregisterHomeKeyReceiver();
                        adView.getListener().onAdDismissed();
                        adRecord.reportCloseAsync(context,realPkg);
                    }

                    @Override
                    public void onNoAD(AdError error) {

                        // When error 4004 arrives while homeKeyPressed is set, a home-quit report
                        // is sent before the normal failure report. In every case the request is
                        // reported failed and the next SDK is tried.
                        if (error.getErrorCode() == 4004) {
                            if (homeKeyPressed) {
                                homeKeyPressed = false;
                                unregisterHomeKeyReceiver();
                                adView.reportHomeQuit();
                            }
                        }
                        adRecord.reportRequestAsync(context,false,realPkg,"onNoAD: " + error.getErrorCode() + error.getErrorMsg());
                        adView.requestOtherSDK("onNoAD: " + error.getErrorCode() + error.getErrorMsg());
                    }

                    @Override
                    public void onADPresent() {
                        AdLog.debug("gdt splashad onADPresent");
                        homeKeyPressed = false;
                        unregisterHomeKeyReceiver();
                        adView.getListener().onAdShow();
                        adRecord.reportShowAsync(context,realPkg);
                    }

                    @Override
                    public void onADClicked() {
                        homeKeyPressed = false;
                        unregisterHomeKeyReceiver();
                        adView.getListener().onAdClick("");
                        adRecord.reportClickAsync(context,realPkg);
                    }

                    @Override
                    public void onADExposure() {
                        homeKeyPressed = false;
                        unregisterHomeKeyReceiver();
                    }

                    @Override
                    public void onADLoaded(long l) {
                        // Load, not present, counts as request success for gdt.
                        adView.reportRoute(true);
                        adRecord.reportRequestAsync(context,true,realPkg,"");
                    }

                    @Override
                    public void onADTick(long l) {
                    }
                };
                // This branch needs an Activity context, because it casts without checking the
                // type first.
                gdtSplashAd = new SplashAD((Activity) context, posId, gdtListener);
                // The receiver is registered before fetching, so a home press during the load sets
                // homeKeyPressed; the receiver checks that gdtSplashAd is non-null, and it is
                // assigned on the line above.
                registerHomeKeyReceiver();
                gdtSplashAd.fetchAndShowIn(adContainer);
                break;

            case "toutiao":
                // Only the native factory is kept, so destroy() can drop the reference. The loaded
                // TTSplashAd itself is not stored.
                ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
                // adWidth and adHeight are passed as the accepted image size even when zero. One
                // ad is requested, with deep links allowed.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adRecord.getPosId())
                        .setImageAcceptedSize(adWidth, adHeight)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(3)  //奖励的数量
                        .setUserID("")//用户id
                        .setMediaExtra("") //附加参数
                        .build();
                ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // The error code and message are concatenated without a separator in both
                        // the report and the fallback message.
                        adRecord.reportRequestAsync(context,false,realPkg,"onError: " + i + s);
                        adView.requestOtherSDK("onError: " + i + s);
                    }

                    @Override
                    public void onTimeout() {
                        AdLog.debug("toutiao splashad onTimeout");
                        adRecord.reportRequestAsync(context,false,realPkg,"onTimeout");
                        adView.requestOtherSDK("onTimeout");
                    }

                    @Override
                    public void onSplashAdLoad(final TTSplashAd ttSplashAd) {
                        // A null ad counts as a failed request, like onError.
                        if (ttSplashAd == null) {
                            adRecord.reportRequestAsync(context,false,realPkg,"onSplashAdLoad: ttSplashAd null");
                            adView.requestOtherSDK("onSplashAdLoad: ttSplashAd null");
                            return;
                        }
                        adView.reportRoute(true);
                        adRecord.reportRequestAsync(context,true,realPkg,"");
                        View view = ttSplashAd.getSplashView();
                        // onAdReady and the view swap happen only when adContainer is non-null.
                        // The interaction listener is attached either way.
                        if (adContainer != null) {
                            adView.getListener().onAdReady();
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                        }
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {
                                adView.getListener().onAdClick("");
                                adRecord.reportClickAsync(context,realPkg);
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                // splashShown is never reset, so at most one show is reported per
                                // controller.
                                if (!splashShown) {
                                    splashShown = true;
                                    adView.getListener().onAdShow();
                                    adRecord.reportShowAsync(context,realPkg);
                                }
                            }

                            @Override
                            public void onAdSkip() {
                                AdLog.debug("toutiao splashad onAdSkip");
                                // A skip sends a close report; a timed-out splash (onAdTimeOver)
                                // dismisses without one.
                                adView.getListener().onAdDismissed();
                                adRecord.reportCloseAsync(context,realPkg);
                            }

                            @Override
                            public void onAdTimeOver() {
                                AdLog.debug("toutiao splashad onAdDismissed");
                                adView.getListener().onAdDismissed();
                            }
                        });
                        // 4: download-type interaction
                        if (ttSplashAd.getInteractionType() == 4) {
                            ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                    AdLog.info("TT download-SplashAd onIdle");
                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    AdLog.info("TT download-SplashAd onDownloadActive: totalBytes: " + totalBytes + "--currentBytes: " + currBytes);
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                    AdLog.debug("TT download-SplashAd onDownloadPaused: totalBytes: " + totalBytes + "--currentBytes: " + currBytes
                                            + "--fileName: " + fileName);
                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                    AdLog.debug("TT download-SplashAd onDownloadFailed: totalBytes: " + totalBytes + "--currentBytes: " + currBytes
                                            + "--fileName: " + fileName);
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                    AdLog.debug("TT download-SplashAd onInstalled: fileName: " + fileName + "--appName: " + appName);
                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                    AdLog.debug("TT download-SplashAd onDownloadFinished: totalBytes: " + totalBytes
                                            + "--fileName: " + fileName + "--appName: " + appName);
                                }
                            });
                        }
                    }
                });
                break;

            case "oad":
                AdLog.info("choose oad!");
                // A blank OAD package name dismisses at once through onAdDismissed, without trying
                // the next SDK.
                if (!AdUtil.isNotBlank(pkgName)) {
                    AdLog.warn("OAD pkgName is null...");
                    adView.getListener().onAdDismissed();
                } else {
                    // Every OAD exit path (jump, failure, click) stops the OAD activity for
                    // pkgName and clears all Handler messages. Clearing them cancels the duration
                    // timer, so the dismissal is not sent twice.
                    AdCallback adCallback = new AdCallback() {
                        @Override
                        public void onJumpClicked() {
                            adView.getListener().onAdDismissed();
                            if (oadInterface != null) {
                                oadInterface.onAdActivityStop(pkgName);
                            }
                            if (mainHandler != null) {
                                mainHandler.removeCallbacksAndMessages(null);
                            }
                            adRecord.reportCloseAsync(context,realPkg);
                        }

                        @Override
                        public void onAdShowing() {
                            adView.getListener().onAdShow();
                            // oadShowing lets the duration timer know it must stop the OAD
                            // activity when time runs out.
                            oadShowing = true;
                            adView.reportRoute(true);
                            adRecord.reportRequestAsync(context,true,realPkg,"");
                            adRecord.reportShowAsync(context,realPkg);
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onFailed(String error) {
                            // Failure stops the activity and cancels timers before handing over to
                            // the next SDK, so the duration timer cannot dismiss afterwards.
                            if (oadInterface != null) {
                                oadInterface.onAdActivityStop(pkgName);
                            }
                            if (mainHandler != null) {
                                mainHandler.removeCallbacksAndMessages(null);
                            }
                            adRecord.reportRequestAsync(context, false,realPkg,"onFailed: "+error);
                            adView.requestOtherSDK("onFailed: "+error);
                        }

                        @Override
                        public void onAdClicked(AdDetailView detailView) {
                            AdLog.info("OAD splash onAdClicked");
                            adView.getListener().onAdClick("");
                            adRecord.reportClickAsync(context,realPkg);
                            adView.getListener().onAdDismissed();
                            if (oadInterface != null) {
                                oadInterface.onAdActivityStop(pkgName);
                            }
                            if (mainHandler != null) {
                                mainHandler.removeCallbacksAndMessages(null);
                            }
                            if (detailView != null) {
                                AdLog.debug("OAD splash onAdClicked and view !=null");
                                // Following a deep link closes the overlay and unregisters the
                                // home-key receiver. Both steps are guarded, so a repeated call
                                // changes nothing.
                                detailView.setDeepLinkCallback(new DeepLinkCallback() {
                                    @Override
                                    public void onDeepLink(String intent) {
                                        AdLog.info("oad onDeepLink(), intent=" + intent);
                                        if (oadDetailLayout != null && windowManager != null) {
                                            windowManager.removeView(oadDetailLayout);
                                            oadDetailLayout = null;
                                        }
                                        if (homeKeyReceiver != null && !receiverUnregistered) {
                                            // The outer class's context is named explicitly,
                                            // because a local variable named context is declared
                                            // below.
                                            SplashAdController.this.context.unregisterReceiver(homeKeyReceiver);
                                            receiverUnregistered = true;
                                        }
                                    }
                                });
                                // The overlay is built with the detail view's own context, which
                                // may differ from the controller's.
                                Context context = detailView.getContext();
                                oadDetailLayout = new LinearLayout(context);
                                oadDetailLayout.setOrientation(LinearLayout.VERTICAL);
                                TitleBarView titleBarView = new TitleBarView(context);
                                // The title bar takes the full width and its own fixed height; the
                                // detail view fills the space below it.
                                oadDetailLayout.addView(titleBarView, LinearLayout.LayoutParams.MATCH_PARENT, titleBarView.getTitleBarHeight());

                                titleBarView.setTitleBarCallback(new TitleBarView.TitleBarCallback() {
                                    @Override
                                    public void onRefresh() {
                                        AdLog.info("oad onRefrushClicked");
                                        detailView.reload();
                                    }

                                    @Override
                                    public void onClose() {
                                        AdLog.info("oad onCloseClicked()");
                                        // Removing a view the window manager no longer holds can
                                        // throw, so the removal and unregister are wrapped and the
                                        // exception only logged.
                                        try {
                                            windowManager.removeView(oadDetailLayout);
                                            oadDetailLayout = null;
                                            if (homeKeyReceiver != null && !receiverUnregistered) {
                                                SplashAdController.this.context.unregisterReceiver(homeKeyReceiver);
                                                receiverUnregistered = true;
                                            }
                                        } catch (Exception e) {
                                            AdLog.logException(e);
                                        }
                                    }

                                    @Override
                                    public void onBack() {
                                        AdLog.info("oad onBackClicked()");
                                        // Back walks the detail view's history first, and closes
                                        // the overlay only when no earlier page exists.
                                        if (detailView.canGoBack()) {
                                            detailView.goBack();
                                        } else {
                                            try {
                                                windowManager.removeView(oadDetailLayout);
                                                oadDetailLayout = null;
                                                if (homeKeyReceiver != null && !receiverUnregistered) {
                                                    SplashAdController.this.context.unregisterReceiver(homeKeyReceiver);
                                                    receiverUnregistered = true;
                                                }
                                            } catch (Exception e) {
                                                AdLog.logException(e);
                                            }
                                        }
                                    }
                                });
                                oadDetailLayout.addView(detailView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                AdLog.info("show OAD splash Detailview");
                                // Attaching the overlay and then registering the receiver means a
                                // home or recent-apps press while the detail page is open removes
                                // the overlay.
                                AdUtil.addOverlayView(windowManager, context, oadDetailLayout);
                                registerHomeKeyReceiver();
                            } else {
                                AdLog.debug("OAD splash onAdClicked and view ==null");
                            }
                        }
                    };
                    // The OAD proxy is started for pkgName with the fixed caller tag "self". A
                    // null result means OAD is unavailable.
                    oadInterface = DexProxy.setAppStart(pkgName, "self", adCallback);
                    if (oadInterface == null) {
                        AdLog.warn("setAppStart() return null,mFastPkgName: " + pkgName);
                        if (mainHandler != null) {
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                        // Load result 5 is reported before moving to the next SDK.
                        adView.reportLoadResult(5);
                        adView.requestOtherSDK("OAD failed: setAppStart() return null,mFastPkgName: " + pkgName);
                    } else {
                        View modelView = oadInterface.getModelView(pkgName);
                        // The model's showing time in milliseconds sets when the timer below
                        // dismisses the splash.
                        long duration = oadInterface.getModelShowingTimeMs(pkgName);
                        AdLog.info("oad durantion: " + duration);
                        // Once the duration has passed, the splash is dismissed; the OAD activity
                        // is stopped only if onAdShowing has arrived. Exit callbacks cancel this
                        // timer first.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adView.getListener().onAdDismissed();
                                if (oadShowing) {
                                    if (oadInterface != null) {
                                        oadInterface.onAdActivityStop(pkgName);
                                    }
                                }
                            }
                        }, duration);
                        // The OAD view replaces everything in the outer container, not in
                        // adContainer. With a null container it is not shown, like the skip
                        // button.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(modelView);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra. It is used for two
     * states: the gdt load, where a home press only sets homeKeyPressed, and the OAD detail
     * overlay, which home or recent-apps presses close.
     */
    private void registerHomeKeyReceiver() {
        AdLog.warn("initHomeKeyReceiver!!!!");
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                AdLog.debug("mHomeKeyReceiver onReceive action: " + action);
                // The filter only admits this action, so the check mainly guards the string
                // comparison.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    try {
                        if ("homekey".equals(reason)) {
                            // gdt takes precedence: while gdtSplashAd is set, a home press only
                            // records the flag and unregisters, even if an OAD overlay were also
                            // open.
                            if (gdtSplashAd != null) {
                                homeKeyPressed = true;
                                unregisterHomeKeyReceiver();
                            } else if (oadDetailLayout != null) {
                                AdLog.debug("receive SYSTEM_HOME_KEY,remove OAD detailWindow");
                                windowManager.removeView(oadDetailLayout);
                                oadDetailLayout = null;
                                // Here the receiver unregisters directly instead of through
                                // unregisterHomeKeyReceiver, but it updates receiverUnregistered
                                // the same way.
                                SplashAdController.this.context.unregisterReceiver(homeKeyReceiver);
                                receiverUnregistered = true;
                            }
                        } else if ("recentapps".equals(reason)) {
                            // A recent-apps press closes only the OAD overlay; during a gdt load
                            // it is ignored.
                            if (oadDetailLayout != null) {
                                AdLog.debug("receive SYSTEM_HOME_KEY_LONG,remove OAD detailWindow");
                                windowManager.removeView(oadDetailLayout);
                                oadDetailLayout = null;
                                SplashAdController.this.context.unregisterReceiver(homeKeyReceiver);
                                receiverUnregistered = true;
                            }
                        }
                    } catch (Exception e) {
                        AdLog.logException(e);
                    }
                }
            }
        };
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            // receiverUnregistered is cleared only when registration succeeds. After a failure the
            // flag keeps its earlier value and the new receiver is not registered.
            context.registerReceiver(homeKeyReceiver, homeFilter);
            receiverUnregistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: timers are cancelled first so no posted dismissal runs during teardown.
     * Then the fenvezo and baidu views are destroyed, the gdt and toutiao references dropped, the
     * sougou client released if the native path created one, and the receiver unregistered.
     */
    void destroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (fenvezoView != null) {
            fenvezoView.onDestroyAd();
        }
        if (baiduSplashAd != null) {
            baiduSplashAd.destroy();
        }

        if (gdtSplashAd != null) {
            gdtSplashAd = null;
        }
        if (ttAdNative != null) {
            ttAdNative = null;
        }
        // AdClient.destroy() is static, and it is called only when this controller stored a native
        // sougou client.
        if (sougouClient != null) {
            AdClient.destroy();
        }
        unregisterHomeKeyReceiver();
    }

    /**
     * Safe to repeat: it acts only while a receiver exists and is still registered. Any exception
     * from unregisterReceiver is swallowed, leaving receiverUnregistered false.
     */
    private void unregisterHomeKeyReceiver() {
        try {
            if (homeKeyReceiver != null && !receiverUnregistered) {
                context.unregisterReceiver(homeKeyReceiver);
                receiverUnregistered = true;
            }
        } catch (Exception ignored) {
        }
    }
}
