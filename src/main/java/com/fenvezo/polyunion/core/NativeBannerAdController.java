/*
 * Runs a self-refreshing native banner. loadAd requests one ad, and its callbacks leave either a
 * downloaded bitmap or a rendered express view in fields. refreshTask polls on the banner's
 * handler and moves whichever is ready into one of three layouts that createView builds. After a
 * show, refreshTask reposts itself 28 seconds later, finds nothing pending and starts the next
 * load; while a load is pending it polls again with a doubling delay. failCount, retryDelay and
 * the loading flag are shared between the load callbacks and refreshTask, and the cycle ends once
 * failCount reaches maxRetries.
 */
package com.fenvezo.polyunion.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.listener.NativeAdsListener;
import com.fenvezo.polyunion.view.AdConfig;
import com.fenvezo.polyunion.view.AdLog;
import com.fenvezo.polyunion.view.AdRequestConfig;
import com.fenvezo.polyunion.view.AdUtil;
import com.fenvezo.polyunion.view.DislikeDialog;
import com.fenvezo.polyunion.view.NativeAd;
import com.fenvezo.polyunion.view.NativeAdsResponse;
import com.fenvezo.union.util.DeviceInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBannerAdController {

    /**
     * Upper bound for failCount; refreshTask starts another load only while failCount is below it.
     */
    private static int maxRetries = 3;
    /**
     * Requested ad size in dp, copied from the caller's config and reused in every request that
     * loadAd builds.
     */
    private int widthDp, heightDp;
    /**
     * Delay in ms before refreshTask polls again while nothing is ready. It doubles after each
     * such poll, goes back to 2000 after a show, and is set to 30000 while the screen is off.
     */
    private int retryDelay = 2000;
    private NativeAdsResponse shownResponse;
    /**
     * Shorter side of the display in px, so layout widths match portrait in both orientations; set
     * in createView and used by refreshTask to size the title text.
     */
    private int screenWidth;
    private int containerHeight;
    private int bannerWidth;
    /**
     * Target size in px for a wide-banner bitmap, derived in createView from the banner width so
     * that the target has a height-to-width ratio of about 0.15.
     */
    private int imageWidth;
    private int imageHeight;
    private TextView descView;
    LinearLayout bannerLayout;
    private ImageView closeIcon;
    private ImageView closeButtonView;
    RelativeLayout contentLayout;
    ImageView logoView;
    ImageView adIconView;
    /**
     * Fills nativeBanner and shows the wide-banner bitmap; createView places nativeBanner itself
     * inside imageContainer.
     */
    ImageView backgroundImage;

    ImageView closeButton;
    private String titleText = "";
    /**
     * Number of consecutive failed loads. It starts at -1, every failure path in the load and
     * render callbacks adds one, and each show resets it to -1.
     */
    private int failCount = -1;
    TextView titleView;
    private LinearLayout imageContainer;
    private FrameLayout expressContainer;
    private RelativeLayout.LayoutParams iconLayoutParams;
    private RelativeLayout.LayoutParams textLayoutParams;
    private RelativeLayout textContainer;
    private ViewGroup.LayoutParams containerLayoutParams;

    NativeBanner nativeBanner;
    AdRequestConfig adRequestConfig;
    /**
     * Image downloaded for a non-express ad, written on a worker thread. A non-null value tells
     * refreshTask that an image ad is ready, and refreshTask clears it after showing.
     */
    private Bitmap bitmap;
    private RelativeLayout textBlock;
    private RelativeLayout rootLayout;
    private NativeAd nativeAd;
    private NativeAd lastNativeAd;
    String realPkg = "";
    private NativeAdsResponse response;
    /**
     * Rendered express ad view waiting to be shown; like bitmap, it is cleared once refreshTask
     * has shown it.
     */
    private View expressView;
    /**
     * Cleared by isScreenOn when the screen is found off, so that the first load after the screen
     * comes back on resets retryDelay to 2000.
     */
    private boolean isFirstShow = true;
    private DislikeDialog dislikeDialog;

    /**
     * Set from loadAd until the load fails or the ad is shown. refreshTask starts no new load
     * while it is set, and reportClose uses it to decide which response is on screen.
     */
    AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Copies the slot and size from the caller's config and puts a full-size image view into
     * nativeBanner for wide image ads. It then starts the first load at once; refreshTask shows
     * the result later.
     */
    public NativeBannerAdController(NativeBanner nativeBanner, AdRequestConfig adRequestConfig) {
        this.adRequestConfig = adRequestConfig;
        this.realPkg = adRequestConfig.getRealPkg();
        this.nativeBanner = nativeBanner;
        slotId = adRequestConfig.getSlotId();
        widthDp = adRequestConfig.getmWidthDp();
        heightDp = adRequestConfig.getmHeightDp();
        if(backgroundImage == null){
            backgroundImage = new ImageView(nativeBanner.getMcontext());
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            nativeBanner.addView(backgroundImage);
        }
        loadAd();
    }

    String slotId;

    /**
     * Hands the container just shown to the current response so clicks on it are tracked. The cast
     * holds for the three containers refreshTask passes, which are all ViewGroups, and any
     * exception is only logged.
     */
    private void registerClickView(View v) {
        try {
            if (response != null)
                response.registerNativeClickableView((ViewGroup) v);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * While a new load is in flight, response may already point at the incoming ad. The close is
     * therefore reported against shownResponse, which was saved when that load began and is the
     * ad still on screen.
     */
    private void reportClose() {
        if (!loading.get()) {
            if (response != null) {
                response.getCurrentChannel().reportCloseAsync(nativeBanner.getMcontext(), realPkg);
            }
        } else {
            if (shownResponse != null) {
                shownResponse.getCurrentChannel().reportCloseAsync(nativeBanner.getMcontext(), realPkg);
            }
        }
    }

    /**
     * Runs on nativeBanner.mHandler and reschedules itself. Each run either shows an ad that has
     * finished loading or decides whether to load, wait or give up. It uses the views built by
     * createView, so createView must have run before a run finds an ad ready.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Either field being set means a load finished; an express view takes precedence
                // over a bitmap.
                if ((bitmap != null || expressView != null)) {
                    View view;
                    if (nativeBanner != null) {
                        nativeBanner.getListener().onAdShow();
                    }
                    if (expressView != null) {
                        expressContainer.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.INVISIBLE);
                        bannerLayout.setVisibility(View.INVISIBLE);
                        // A view can have only one parent, so the express view is detached from
                        // any earlier container before being added here.
                        if (expressView.getParent() != null) {
                            ((ViewGroup) expressView.getParent()).removeView(expressView);
                        }
                        expressContainer.removeAllViews();
                        expressContainer.addView(expressView);
                        AdLog.debug("NativeBanner add ExpressView");
                        view = expressContainer;
                    } else {
                        // Height over width picks the layout. Below 0.2, for example a 600x100
                        // image at 0.17, the image fills the wide-banner area; otherwise, for
                        // example a 200x200 image at 1.0, it is shown as a logo beside the title.
                        float aspectRatio = (float) bitmap.getHeight() / bitmap.getWidth();
                        if (aspectRatio < 0.2f) {
                            bannerLayout.setVisibility(View.VISIBLE);
                            textContainer.setVisibility(View.VISIBLE);
                            closeIcon.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.INVISIBLE);
                            expressContainer.setVisibility(View.INVISIBLE);
                            // Scaling to imageWidth x imageHeight forces the banner's ratio of
                            // about 0.15, and the corners are then rounded with a 5dp radius.
                            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
                            bitmap = AdUtil.roundCorners(bitmap, (int) (5 * DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).density));
                            backgroundImage.setImageBitmap(bitmap);
                            if (descView != null) descView.setText(titleText);
                            view = imageContainer;
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            textBlock.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                            bannerLayout.setVisibility(View.INVISIBLE);
                            expressContainer.setVisibility(View.INVISIBLE);
                            // The logo is 70dp tall, so its width keeps the image ratio: with
                            // density 3 and a ratio of 0.5, 210 / 0.5 gives 420 px.
                            int logoWidth = (int) (70 * DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).density / aspectRatio);
                            logoView.setImageBitmap(bitmap);
                            iconLayoutParams.width = logoWidth;
                            // Text gets the width left after the logo and a fixed 86.67dp, capped
                            // at 202dp. With screenWidth 1080 and density 3: 1080 - 420 - 260 =
                            // 400, which is below the 606 cap, so the text gets 400 px.
                            int max = screenWidth - logoWidth;
                            max = max - (int) (86.67 * DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).density);
                            if (max > (int) (202 * DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).density))
                                max = (int) (202 * DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).density);
                            textLayoutParams.width = max;


                            if (titleView != null) {
                                titleView.setText(AdUtil.isNotBlank(titleText) ? titleText : "");
                            }


                            view = contentLayout;
                        }
                    }
                    try {
                        Bitmap loadResourceBitmap = AdUtil.loadResourceBitmap("ad_banner_back.png");
                        // setBackground exists only from API 16, so older versions fall back to
                        // setBackgroundDrawable; the same background goes behind whichever
                        // container is shown.
                        if (Build.VERSION.SDK_INT >= 16) {
                            view.setBackground(new BitmapDrawable(nativeBanner.getMcontext().getResources(),loadResourceBitmap));
                        } else {
                            view.setBackgroundDrawable(new BitmapDrawable(nativeBanner.getMcontext().getResources(),loadResourceBitmap));
                        }
                        AdLog.info("add native banner ad image success!!!");
                        registerClickView(view);
                        // A show ends the failure streak and the backoff. Clearing bitmap and
                        // expressView is what makes the run posted 28 seconds later start a new
                        // load instead of showing the same ad again.
                        failCount = -1;
                        retryDelay = 2000;
                        nativeBanner.mHandler.postDelayed(this, 28000);
                        loading.set(false);
                        bitmap = null;
                        expressView = null;
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                } else {
                    // Nothing is ready yet. A new load starts only if none is pending and
                    // failCount is below maxRetries. Because failCount starts at -1, with
                    // maxRetries at 3 the fourth consecutive failure brings it to 3 and ends the
                    // cycle.
                    if (!loading.get() && failCount < maxRetries) {
                        if (isScreenOn()) {
                            // Saved before loadAd replaces response, so reportClose can still
                            // reach the ad currently on screen.
                            lastNativeAd = nativeAd;
                            shownResponse = response;
                            loadAd();
                            if (!isFirstShow) {
                                retryDelay = 2000;
                                isFirstShow = true;
                            }
                        } else {
                            // With the screen off, no load starts. The next poll comes 30 s later,
                            // and the one after that 60 s later, because the doubling below still
                            // applies.
                            retryDelay = 30000; // 30s
                        }
                    } else if (!loading.get()) {
                        nativeBanner.mHandler.removeCallbacks(this);
                        nativeBanner.getListener().onAdFailed("request failed,error code = 444");
                        return;
                    }

                    // Reached both after starting a load and while a load is pending. Removing the
                    // task first keeps a single post of it queued. The delay then doubles, giving
                    // 2000, 4000 and 8000 ms between successive polls.
                    nativeBanner.mHandler.removeCallbacks(this);
                    nativeBanner.mHandler.postDelayed(this, retryDelay);
                    retryDelay *= 2;
                }
            } catch (Exception e) {
                AdLog.error(e);
            }
        }
    };

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) nativeBanner.getMcontext().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // PowerManager.isInteractive exists from API 20 (KITKAT_WATCH), and isScreenOn serves
        // older versions. A false result also clears isFirstShow, which refreshTask uses to reset
        // its backoff once the screen is on again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (pm.isInteractive()) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            if (pm.isScreenOn()) {
                return true;
            }
        }
        isFirstShow = false;
        return false;
    }

    /**
     * Connects the response's events to the banner listener and to the load state. A render
     * failure or timeout counts as a failed load and clears loading, so refreshTask may retry.
     * onAdShow and onError do nothing.
     */
    private void setAdListeners() {
        if (response == null)
            return;
        response.setNativeActionListener(new NativeAdsResponse.NativeActionListener() {
            @Override
            public void onAdClick() {
                if (nativeBanner != null)
                    nativeBanner.getListener().onAdClick();
            }

            @Override
            public void onAdClose(String msg) {
                notifyDismissed();
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onError(String erroMessage) {
            }

            @Override
            public void onExpressRenderFail(String erroMessage) {
                AdLog.verbose("NativeBanner onExpressRenderFail: " + erroMessage);
                failCount += 1;
                loading.set(false);
                nativeBanner.getListener().onAdFailed("NativeBanner onExpressRenderFail: " + erroMessage);
            }

            @Override
            public void onExpressRenderSuccess(View view, float width, float height) {
                AdLog.verbose("NativeBanner onExpressRenderSuccess");
                // A render that completes after the load was already counted as failed, or after a
                // show, is ignored so that a later poll cannot display it.
                if (!loading.get())
                    return;
                // refreshTask picks up the stored view on its next poll; when the callback passes
                // no view, the response's own express view is used.
                if (view != null) {
                    expressView = view;
                } else {
                    expressView = response.getExpressAdView();
                }
            }

            @Override
            public void onExpressRenderTimeout() {
                AdLog.verbose("NativeBanner onExpressRenderTimeout");
                failCount += 1;
                loading.set(false);
                nativeBanner.getListener().onAdFailed("NativeBanner onExpressRenderTimeout");
            }
        });
    }

    /**
     * Starts a request for a single ad with the caller's slot, size and playback options. On
     * success, bitmap is set here or expressView through setAdListeners. Each failure path adds
     * one to failCount, clears loading and tells the banner's listener.
     */
    private void loadAd() {
        loading.set(true);
        AdRequestConfig adRequestConfig = new AdRequestConfig.Builder()
                .slotId(slotId)
                .widthDp(widthDp).heightDp(heightDp)
                .widthPX(this.adRequestConfig.getmWidthPX()).heightPX(this.adRequestConfig.getmHeightPX())
                .otaRealPkg(realPkg)
                .isVideoAutoPlay(this.adRequestConfig.isVideoAutoPlay())
                .showConfirmDownloadNoWifi(this.adRequestConfig.isShowConfirmDownloadNoWifi())
                .requestCount(1)
                .build();
        nativeAd = new NativeAd(nativeBanner.getMcontext(), adRequestConfig);
        nativeAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(ArrayList<NativeAdsResponse> nativeAdsResponses) {
                if (nativeAdsResponses != null && nativeAdsResponses.size() > 0) {
                    // Only the first response is used, in line with requestCount(1).
                    response = nativeAdsResponses.get(0);
                    if (response == null) {
                        failCount += 1;
                        loading.set(false);
                        nativeBanner.getListener().onAdFailed("NativeAd return error");
                        return;
                    }
                    int sdkSource = response.getSDKSource();

                    setAdListeners();
                    if (!response.isExpressAd()) {
                        String title = response.getTitle();
                        String desc = response.getmDesc();

                        // The longer of title and description becomes the text, and the title wins
                        // a tie. For example, a title of "Sale" and a description of "Big summer
                        // sale" give the description. If the title is blank, the description is
                        // used as it is.
                        if (AdUtil.isNotBlank(title) && AdUtil.isNotBlank(desc)) {
                            titleText = title.length() < desc.length() ? desc : title;
                        } else if (AdUtil.isNotBlank(title)) {
                            titleText = title;
                        } else {
                            titleText = desc;
                        }

                        // Falls back to the logo URL when the response has no main image URL.
                        final String imageUrl = AdUtil.isNotBlank(response.getmImageUrl()) ? response.getmImageUrl() : response.getmLogoUrl();
                        // The download runs on a new thread with a 6000 ms timeout. A successful
                        // result is not announced; refreshTask finds it on its next poll.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bitmap = AdUtil.downloadBitmap(imageUrl, 6000L);
                                if (bitmap == null) {
                                    failCount += 1;
                                    loading.set(false);
                                    nativeBanner.getListener().onAdFailed("getHttpBitmap---error!!!");
                                }
                            }
                        }).start();
                    } else {
                        // Only Toutiao express ads get this dislike dialog. Choosing a reason
                        // dismisses the banner and reports the close, as the close buttons do.
                        if (sdkSource == AdConfig.SDK_SOURCE_TOUTIAO) {
                            TTNativeExpressAd data = response.getTTExpressAdResponse();
                            if (data != null) {
                                List<FilterWord> filterWords = data.getFilterWords();
                                dislikeDialog = new DislikeDialog(nativeBanner.getMcontext(), filterWords);
                                dislikeDialog.setListener(new DislikeDialog.OnFilterSelectListener() {
                                    @Override
                                    public void onSelect(FilterWord filterWord) {
                                        try {
                                            notifyDismissed();
                                            reportClose();
                                        } catch (Exception e) {
                                            AdLog.error(e);
                                        }
                                    }
                                });
                                // From API 26, apps can no longer use TYPE_SYSTEM_ALERT and
                                // TYPE_APPLICATION_OVERLAY takes its place. Both window types need
                                // the overlay permission; shown from an activity, DislikeDialog
                                // uses the activity's own window type instead.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    dislikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                } else {
                                    dislikeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                }
                                data.setDislikeDialog(dislikeDialog);
                            }
                        }

                        // Render results arrive through the listeners set in setAdListeners. If
                        // there is no express view right after render(), the load is counted as
                        // failed at once.
                        response.render();
                        if (response.getExpressAdView() == null) {
                            failCount += 1;
                            loading.set(false);
                            nativeBanner.getListener().onAdFailed("getExpressAdView==null");
                        }
                    }
                } else {
                    failCount += 1;
                    loading.set(false);
                    nativeBanner.getListener().onAdFailed("NativeAd return list null");
                }
            }

            // A request-level failure counts toward maxRetries in the same way as an empty or null
            // response.
            @Override
            public void onAdFailed(String errMsg) {
                failCount += 1;
                loading.set(false);
                nativeBanner.getListener().onAdFailed(errMsg);
            }
        });
    }


    /**
     * Builds the root once and returns the same root on later calls. The root holds three
     * bottom-aligned containers, one per display mode: contentLayout for logo-plus-title ads,
     * bannerLayout for wide images and expressContainer for express views. Sizes are px, computed
     * as dp times density.
     */
    public RelativeLayout createView() {
        screenWidth = DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).widthPixels;
        int screenHeight = DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).heightPixels;
        // Taking the shorter side keeps the banner at its portrait width even in landscape.
        screenWidth = screenWidth < screenHeight ? screenWidth : screenHeight;
        float density = DeviceInfo.getDisplayMetrics(nativeBanner.getMcontext()).density;
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(nativeBanner.getMcontext());


            if (contentLayout == null) {
                contentLayout = new RelativeLayout(nativeBanner.getMcontext());

                int containerHeight2 = (int) (100.2 * density);
                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(screenWidth, containerHeight2);
                contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentLayout.setLayoutParams(contentLayoutParams);

                // 设置贴片部分
                logoView = new ImageView(nativeBanner.getMcontext());
                iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (70 * density));
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                iconLayoutParams.setMargins((int) (10.3 * density), (int) (19.67 * density), (int) (24.3 * density), 0);
                logoView.setLayoutParams(iconLayoutParams);
                // View.generateViewId exists only from API 17. The id is needed for the RIGHT_OF
                // rule that places textBlock beside the logo.
                if (Build.VERSION.SDK_INT < 17) {
                    logoView.setId(AdUtil.nextRequestId());
                } else {
                    logoView.setId(View.generateViewId());
                }
                contentLayout.addView(logoView);

                // textBlock's width is replaced for each ad by refreshTask, which computes it from
                // the logo width.
                textBlock = new RelativeLayout(nativeBanner.getMcontext());
                textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, containerHeight2);
                textLayoutParams.setMargins(0, 0, 0, 0);
                textLayoutParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
                textBlock.setLayoutParams(textLayoutParams);


                titleView = new TextView(nativeBanner.getMcontext());
                titleView.setLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (15 * density));
                titleView.setTextColor(Color.parseColor("#242424"));
                titleView.setMaxWidth((int) (202 * density));
                RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                descLayoutParams.setMargins(0, (int) (25 * density), 0, 0);
                titleView.setLayoutParams(descLayoutParams);


                // 设置 AD logo
                adIconView = new ImageView(nativeBanner.getMcontext());
                Bitmap bitmap1 = AdUtil.loadResourceBitmap("adicon2.png");
                adIconView.setImageBitmap(bitmap1);
                RelativeLayout.LayoutParams adIconLayoutParams = new RelativeLayout.LayoutParams((int) (32 * density), (int) (18 * density));
                adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adIconLayoutParams.setMargins(0, 0, 0, (int) (10.3 * density));
                adIconView.setLayoutParams(adIconLayoutParams);

                textBlock.addView(titleView);
                textBlock.addView(adIconView);

                contentLayout.addView(textBlock);

                closeButton = new ImageView(nativeBanner.getMcontext());
                closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap bitmap2 = AdUtil.loadResourceBitmap("banner_close2.png");

                closeButton.setImageBitmap(bitmap2);
                int size = (int) (40 * density);
                RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(size, size);
                closeButtonLayoutParams.setMargins((int) (20 * density), 0, 0, 0);
                closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeButton.setLayoutParams(closeButtonLayoutParams);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyDismissed();
                        reportClose();
                    }
                });
                contentLayout.addView(closeButton);


                // Hidden until refreshTask fills in an ad that uses this layout.
                textBlock.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
            }

            if(bannerLayout == null){
                imageContainer = new LinearLayout(nativeBanner.getMcontext());
                imageContainer.setOrientation(LinearLayout.VERTICAL);
                bannerWidth = screenWidth;
                // Leaves room for an image about 0.15 times as tall as it is wide, plus 50dp for
                // the text row and margins. With width 1080 and density 3: (1080 - 75) * 0.15
                // gives 150, plus 150 makes 300. imageWidth is then 1005 and imageHeight is 150.
                containerHeight = (int) ((bannerWidth - (int) (25.3 * density)) * 0.15f) + (int) (50 * density);
                bannerLayout = new LinearLayout(nativeBanner.getMcontext());
                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, containerHeight + (int) (5.67 * density));
                containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerLayout.setOrientation(LinearLayout.HORIZONTAL);
                bannerLayout.setLayoutParams(containerLayoutParams);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bannerWidth, containerHeight);
                layoutParams.gravity = Gravity.TOP;
                layoutParams.topMargin = (int) (5.67 * density);
                imageContainer.setLayoutParams(layoutParams);

                imageWidth = bannerWidth - (int) (25.3 * density);
                imageHeight = containerHeight - (int) (50 * density);

                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                imageLayoutParams.gravity = Gravity.LEFT;
                imageLayoutParams.setMargins((int) (12.67 * density), (int) (20 * density), 0, (int) (6 * density));

                // nativeBanner, holding the background image added in the constructor, becomes the
                // image slot inside the wide banner.
                nativeBanner.setLayoutParams(imageLayoutParams);

                imageContainer.addView(nativeBanner);

                textContainer = new RelativeLayout(nativeBanner.getMcontext());
                LinearLayout.LayoutParams textBannerLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textContainer.setLayoutParams(textBannerLayoutParams);

                descView = new TextView(nativeBanner.getMcontext());
                descView.setSingleLine();
                descView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * density));
                descView.setTextColor(Color.parseColor("#222222"));
                // The description takes half the banner width on the left, and the ad label sits
                // at the right.
                RelativeLayout.LayoutParams descViewParams = new RelativeLayout.LayoutParams(bannerWidth * 1 / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
                descViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                descViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                descViewParams.leftMargin = (int) (12.67 * density);
                descView.setLayoutParams(descViewParams);

                textContainer.addView(descView);


                ImageView adIcon = new ImageView(nativeBanner.getMcontext());
                Bitmap adBitmap = AdUtil.loadResourceBitmap("cp_ad_txt.png");
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int) (31.67 * density), (int) (18 * density));
                adParams.addRule(RelativeLayout.CENTER_VERTICAL);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                adParams.setMargins(0, 0, (int) (12.67 * density), 0);
                adIcon.setImageBitmap(adBitmap);
                adIcon.setLayoutParams(adParams);
                textContainer.addView(adIcon);

                imageContainer.addView(textContainer);

                closeIcon = new ImageView(nativeBanner.getMcontext());
                Bitmap closeBitmap = AdUtil.loadResourceBitmap("cp_close_banner.png");
                closeIcon.setImageBitmap(closeBitmap);
                int closeWidth = (int) (30 * density);
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(closeWidth, closeWidth);
                closeParams.gravity = Gravity.TOP;
                // A negative left margin equal to its width pulls the close icon back over the
                // right edge of imageContainer, which already spans the full banner width.
                closeParams.leftMargin = -closeWidth;
                closeIcon.setLayoutParams(closeParams);
                closeIcon.setOnClickListener(new View.OnClickListener() { // 监听关闭按钮
                    @Override
                    public void onClick(View v) {
                        notifyDismissed();
                        reportClose();
                    }
                });

                bannerLayout.addView(imageContainer);
                bannerLayout.addView(closeIcon);

                textContainer.setVisibility(View.INVISIBLE);
                closeIcon.setVisibility(View.INVISIBLE);
            }
            if (expressContainer == null) {
                expressContainer = new FrameLayout(nativeBanner.getMcontext());

                closeButtonView = new ImageView(nativeBanner.getMcontext());
                closeButtonView.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap closeBitmap = AdUtil.loadResourceBitmap("cp_close_banner.png");
                closeButtonView.setImageBitmap(closeBitmap);
                int closeWidth = (int) (30 * density);
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(closeWidth, closeWidth);
                closeParams.gravity = Gravity.RIGHT;
                closeButtonView.setLayoutParams(closeParams);
                closeButtonView.setOnClickListener(new View.OnClickListener() { // 监听关闭按钮
                    @Override
                    public void onClick(View v) {
                        notifyDismissed();
                        reportClose();
                    }
                });
                // Express ads get a fixed 105.87dp height, with the same 5.67dp gap at the top
                // that the wide banner leaves above its image.
                RelativeLayout.LayoutParams expressContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (105.87 * density));
                expressContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                expressContainer.setLayoutParams(expressContainerParams);
                expressContainer.setPadding(0, (int) (5.67 * density), 0, 0);
            }
            rootLayout.addView(bannerLayout);
            rootLayout.addView(contentLayout);
            rootLayout.addView(expressContainer);
            // Only contentLayout starts visible, with its children hidden; refreshTask switches
            // visibility for each ad.
            bannerLayout.setVisibility(View.INVISIBLE);
            expressContainer.setVisibility(View.INVISIBLE);
            int width = screenWidth;
            int bannerLayoutHeight = bannerLayout.getLayoutParams().height;
            int expressHeight = (int) (105.87 * density);
            // The root is as tall as the taller of the wide banner and the express container. With
            // width 1080 and density 3, both come to 317 px.
            bannerLayoutHeight = bannerLayoutHeight > expressHeight ?
                    bannerLayout.getLayoutParams().height : expressHeight;
            containerLayoutParams = new ViewGroup.LayoutParams(width, bannerLayoutHeight);
            rootLayout.setLayoutParams(containerLayoutParams);
        }
        return rootLayout;
    }

    /**
     * Recycles a downloaded bitmap not yet shown, empties the containers, lets the response
     * release its resources and closes the dislike dialog if it is open.
     */
    public void destroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (nativeBanner != null) {
            nativeBanner.removeAllViews();
        }

        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        if (response != null) {
            response.onDestroy();
        }
        if (dislikeDialog != null && dislikeDialog.isShowing()) {
            dislikeDialog.dismiss();
        }
    }

    public void notifyDismissed() {
        // Catching Throwable keeps a failing listener from breaking the close buttons and the
        // dislike dialog that call this method.
        try {
            if (nativeBanner != null) {
                nativeBanner.getListener().onAdDismissed();
            }
        } catch (Throwable e) {
            AdLog.error(e);
        }
    }
}
