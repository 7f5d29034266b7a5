/*
 * Requests one ad for a slot on the shared thread pool and uses the first ad of the reply in the
 * way the view's size requires. The first load is posted from the constructor to the main looper,
 * and network and image work run off that thread, with each result posted back to it. Banner sizes
 * render inside the view and can refresh on a timer tied to window attachment. A native
 * interstitial is held until showNativeInterstialAd, and a reward video is prepared and then
 * played in a full-screen dialog. Static helpers give request parameters and read the OTA splash
 * config that NotificationService caches, with a per-package daily show count.
 */
package com.fenvezo.union;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.union.core.AdsResponseHelper;
import com.fenvezo.union.core.ClickInfo;
import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.DeviceInfo;
import com.fenvezo.union.util.FileCacheUtils;
import com.fenvezo.union.util.Logger;
import com.fenvezo.union.util.SharedPrefsUtils;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fenvezo ad view: a banner, native banner or splash shows in the view itself; a native
 * interstitial shows in a dialog on showNativeInterstialAd; a reward video plays in a dialog on
 * showVideoAd. It loads by itself once the caller's thread is done with it, so after the size
 * and listener that are set after the constructor. Callbacks come on the main thread.
 */
public class AdView extends FrameLayout {
    /**
     * A cached pool shared across the SDK, including NotificationService's config refresh; it
     * creates threads as needed and reuses idle ones.
     */
    public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();
    /** How long a splash ad stays before it is dismissed. */
    private static final int SPLASH_SHOW_MS = 5000;
    /**
     * The mode showNativeInterstialAd treats as full screen; any other value gets the dialog
     * theme.
     */
    private static final int INTERSTITIAL_FULL = 108;
    /**
     * Process-wide flag, so preLoad starts the service only once per process.
     */
    private static boolean preloaded = false;

    private final AdSize adSize;
    private final String slotId;
    private final String extraParam;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;
    private RewardVideoListener rewardListener;
    /**
     * Seconds; zero disables the refresh timer in onAdLoaded and onAttachedToWindow.
     */
    private int bannerInterval = 0;
    private int videoOrientation = 0;
    private boolean destroyed = false;
    /**
     * Set once an inline banner has shown; from then on a new result is applied only while
     * attached and counts as a switch.
     */
    private boolean bannerShown = false;
    /** The native interstitial's ad and image once it is ready, until it is shown. */
    private JSONObject readyAd;
    private Bitmap readyImage;
    private NativeVideoResponse video;
    /**
     * Marks a prepared video not yet shown; showVideoAd clears it, so each prepared video plays
     * once.
     */
    private boolean videoReady = false;
    /**
     * Decides whether closing the video dialog reports a dismiss or a skip.
     */
    private boolean videoCompleted = false;
    /**
     * The last dialog this view opened; closePopAds dismisses it.
     */
    private Dialog dialog;

    /**
     * One shared runnable, so both the constructor's post and the refresh timer can be cancelled
     * with removeCallbacks(loadTask).
     */
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public AdView(Context context, AdSize adSize, String slotId) {
        // Delegates with an empty extra parameter.
        this(context, adSize, slotId, "");
    }

    public AdView(Context context, AdSize adSize, String slotId, String extraParam) {
        super(context);
        this.adSize = adSize;
        this.slotId = slotId;
        this.extraParam = extraParam;
        // Posted rather than run here, so setListener and the setters that the caller runs next on
        // the main thread complete before the request starts.
        handler.post(loadTask);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.rewardListener = listener;
    }

    /** Seconds between banner refreshes; 0 keeps the first banner. */
    public void setBannerInterval(int seconds) {
        this.bannerInterval = seconds;
    }

    /** 0 vertical, 1 horizontal: the screen orientation the reward video request asks for. */
    public void setRewardVideoOrientation(int orientation) {
        this.videoOrientation = orientation;
    }

    public void refreshBannerNow() {
        // Removes the queued initial load or refresh, so the timer does not load again right after
        // this load.
        handler.removeCallbacks(loadTask);
        load();
    }

    private void load() {
        // A destroyed view starts no request; results from requests already running are dropped by
        // the same flag when they post back.
        if (destroyed) {
            return;
        }
        final Context context = getContext();
        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = DeviceInfo.buildAdRequestWithSlot(context, extraParam, adSize.getValue(), slotId);
                    if (adSize == AdSize.VideoAd) {
                        // Only the reward video request carries the orientation set by
                        // setRewardVideoOrientation.
                        request.getJSONObject("device").put("screen_orientation", videoOrientation);
                    }
                    // Only the first ad of the reply is used; an empty array makes getJSONObject
                    // throw, and the load goes to failed.
                    final JSONObject ad = AdHttpUtils.requestAds(request).getJSONObject(0);
                    // Video ads carry no image; for other sizes an image that fails to load fails
                    // the whole load.
                    final Bitmap image = adSize == AdSize.VideoAd ? null : loadImage(ad.optString("img_url"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After the first banner, a result that arrives while the view is
                            // detached is dropped, so the content is not swapped off screen; the
                            // first result is applied even before attachment.
                            if (!destroyed && (!bannerShown || isAttachedToWindow())) {
                                onAdLoaded(ad, image);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure in building the request, fetching or decoding comes here, and
                    // the exception message is the reason; a missing message becomes "null".
                    failed(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static Bitmap loadImage(String url) throws Exception {
        byte[] data = AdHttpUtils.http(url, null);
        // decodeByteArray returns null instead of throwing when the bytes are not an image, so the
        // null is turned into an exception that load reports.
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image == null) {
            throw new Exception("ad image failed: " + url);
        }
        return image;
    }

    private void failed(final String reason) {
        Logger.info("AdView " + adSize + " failed: " + reason);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Each size reports to its own listener, so a video view needs only the reward
                // listener and any other size needs only the view listener.
                if (adSize == AdSize.VideoAd) {
                    rewardListener.onAdFailed(reason);
                } else {
                    listener.onAdFailed(reason);
                }
            }
        });
    }

    private void onAdLoaded(JSONObject ad, Bitmap image) {
        if (adSize == AdSize.VideoAd) {
            // The video reports its readiness later, through prepareVideo's listener.
            prepareVideo(ad);
            return;
        }
        if (adSize == AdSize.NativeInterstial) {
            // Held until showNativeInterstialAd, which also reports the impression; nothing is
            // added to this view.
            readyAd = ad;
            readyImage = image;
            listener.onAdReady();
            return;
        }
        if (bannerShown) {
            // A replacement banner reports a switch before its content goes in.
            listener.onAdSwitch();
        }
        // Removes the previous ad view, so only one is ever inside.
        removeAllViews();
        addView(adContent(ad, image), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The impression is reported as the content goes in.
        new AdsResponseHelper(ad).reportImpression(getContext());
        listener.onAdReady();
        listener.onAdShow();
        // A splash reports its dismissal 5000 ms after it shows and is never refreshed;
        // bannerShown stays false for it.
        if (adSize == AdSize.SplashAd) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onAdDismissed();
                }
            }, SPLASH_SHOW_MS);
        } else {
            bannerShown = true;
            // Scheduled only while attached; otherwise onAttachedToWindow schedules it. An
            // interval of 30, for example, loads again 30000 ms later.
            if (bannerInterval > 0 && isAttachedToWindow()) {
                handler.postDelayed(loadTask, bannerInterval * 1000L);
            }
        }
    }

    /** The ad's image; a native banner has its title beside it. A click opens the ad. */
    private View adContent(final JSONObject ad, Bitmap image) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        View content = imageView;
        if (adSize == AdSize.NativeBanner) {
            LinearLayout row = new LinearLayout(getContext());
            // Weights 1 and 2 give the image one third of the row width and the title two thirds.
            row.addView(imageView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            TextView title = new TextView(getContext());
            title.setText(ad.optString("title"));
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setPadding(16, 0, 16, 0);
            row.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
            content = row;
        }
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The click record carries only the view's width and height; its other values
                    // are zero.
                    ClickInfo clickInfo = new ClickInfo(0, 0, 0, 0, v.getWidth(), v.getHeight(), 0, 0);
                    AdHttpUtils.handleAdClick(getContext(), new AdsResponseHelper(ad).getClickData(), clickInfo, "");
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // Reached even when the click handling threw, so the listener always hears of the
                // click.
                listener.onAdClick("");
            }
        });
        return content;
    }

    /** A dialog of the given theme holding content and a close button; closing it runs onClose. */
    private void showDialog(int theme, View content, final Runnable onClose) {
        // Replaces the field, so closePopAds then acts on this dialog.
        dialog = new Dialog(getContext(), theme);
        FrameLayout box = new FrameLayout(getContext());
        box.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView close = new TextView(getContext());
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopAds();
            }
        });
        box.addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(box);
        // Any way the dialog goes away, whether the close button, the back key or closePopAds,
        // runs onClose, except after onDestroyAd, whose flag silences it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!destroyed) {
                    onClose.run();
                }
            }
        });
        dialog.show();
    }

    /** 108 full screen, 109 popup. Before the ad is ready it does nothing. */
    public void showNativeInterstialAd(int mode) {
        // Does nothing unless a ready ad is held and the view is not destroyed.
        if (readyAd == null || destroyed) {
            return;
        }
        JSONObject ad = readyAd;
        // Cleared before showing, so a held ad is shown at most once.
        readyAd = null;
        // Mode 108 gives a full-screen theme; any other value gives the device dialog theme.
        showDialog(mode == INTERSTITIAL_FULL ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Dialog_NoActionBar, adContent(ad, readyImage), new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        });
        // The interstitial's impression is reported when it shows, not when it loads.
        new AdsResponseHelper(ad).reportImpression(getContext());
        listener.onAdShow();
    }

    public void closePopAds() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void prepareVideo(JSONObject ad) {
        // Turns the ad into a video response in the normal layout; the listener below passes its
        // events on to the reward listener.
        video = VideoAdCore.toResponse(getContext(), ad, VideoLayoutType.Normal.getValue(), false, true);
        video.setNativeVideoActionListener(new NativeVideoActionListener() {
            @Override
            public void onVideoSourceFailed(String reason) {
                // Goes through failed, which posts to the main thread and checks the destroyed
                // flag before it reports.
                failed(reason);
            }

            @Override
            public void onVideoSourceSuccess() {
                // The flag is set on the main thread, where isVideoAdOk and showVideoAd read it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoReady = true;
                        rewardListener.onAdReady();
                    }
                });
            }

            @Override
            public void onAdClick() {
                rewardListener.onAdClick("");
            }

            @Override
            public void onVideoError(String reason) {
                rewardListener.onAdFailed(reason);
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onVideoPlayPause() {
            }

            @Override
            public void onVideoPlayComplete() {
                // Recorded so that closing the dialog later reports a dismiss instead of a skip.
                videoCompleted = true;
                rewardListener.onPlayCompleted();
            }

            @Override
            public void onVideoReadyPlay() {
            }

            @Override
            public void onVideoResumePlay() {
            }

            @Override
            public void onVideoStartPlay() {
            }
        });
        // Preparing starts only after the listener is set, so no success or failure can arrive
        // before there is a listener.
        video.prepareVideoSource();
    }

    public boolean isVideoAdOk() {
        return videoReady && !destroyed;
    }

    /** Plays the ready reward video full screen; closing it before the end is a skip. */
    public void showVideoAd() {
        if (!isVideoAdOk()) {
            return;
        }
        // Cleared first, so a second call while the video plays does nothing.
        videoReady = false;
        showDialog(android.R.style.Theme_Black_NoTitleBar_Fullscreen, video.videoView, new Runnable() {
            @Override
            public void run() {
                if (videoCompleted) {
                    rewardListener.onAdDismiss();
                } else {
                    rewardListener.onAdSkip();
                }
            }
        });
        // The impression is recorded on the video view before playback starts.
        video.setAdImpression(video.videoView);
        video.videoView.start();
        rewardListener.onAdShow();
    }

    public void onDestroyAd() {
        // The flag is set before closePopAds, so the dialog's dismiss listener skips its onClose.
        destroyed = true;
        // Drops pending posts, such as a refresh, the splash dismissal or load results still
        // queued.
        handler.removeCallbacksAndMessages(null);
        closePopAds();
        removeAllViews();
    }

    /** Moved or closed (the mediation SDK's close detaches it for good): the refresh timer stops. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the refresh is cancelled; a pending splash dismissal and other posts stay queued.
        handler.removeCallbacks(loadTask);
    }

    /** Attached again: a shown banner refreshes after its interval. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A banner loaded while detached also gets its first refresh scheduled here, since
        // onAdLoaded skips the timer while detached.
        if (bannerShown && bannerInterval > 0) {
            handler.postDelayed(loadTask, bannerInterval * 1000L);
        }
    }

    /** Starts the SDK once per process: its notification service fetches the OTA splash config. */
    public static void preLoad(Context context) {
        if (preloaded) {
            return;
        }
        // Set before startService, so a later call in the process returns even if the start
        // throws.
        preloaded = true;
        Intent intent = new Intent();
        // setClassName with a context names the class in this app's own package, so the intent
        // reaches this app's service.
        intent.setClassName(context, FenvezoReceiver.NOTIFICATION_CLASS_NAME);
        intent.setAction(FenvezoReceiver.NOTIFICATION_SERVICE_ACTION);
        // onStartCommand reads this extra, not the intent's action, as its command.
        intent.putExtra("action", FenvezoReceiver.CMD_REFRESH_OTACONFIG);
        context.startService(intent);
    }

    /** The app id requests carry when the manifest names none. */
    public static void setAppId(Context context, String appId) {
        // Stored under "APPID" in the union SDK's shared preferences.
        SharedPrefsUtils.putString(context, "APPID", appId);
    }

    static String appId(Context context) {
        String appId = DeviceInfo.getAppId(context);
        // The value "Unknown" stands for no app id, and AdHttpUtils' fallback is then used.
        return "Unknown".equals(appId) ? AdHttpUtils.getFallbackAppId(context) : appId;
    }

    public static void setLogSwitch(boolean on) {
        // The flag is static and shared, so it also switches the mediation SDK's AdLog output.
        Logger.logSwitch = on;
    }

    public static void setAdSize(String slotId, int width, int height) {
        // Recorded per slot through DeviceInfo.
        DeviceInfo.setAdSize(slotId, width, height);
    }

    /** The device and slot facts that other SDKs' checks are sent with, as JSON text. */
    public static String getOtherSDKCheckJson(Context context, String appId, String placementId, int errorCode) {
        JSONObject json = DeviceInfo.buildSimpleAdRequest(context, appId, placementId);
        try {
            // Adds error_code to the facts that DeviceInfo builds.
            json.put("error_code", errorCode);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json.toString();
    }

    /** URL query parameters for other DSPs' report URLs; never null. */
    public static String getOtherDspReqparams(Context context, String slotId, String pkg) {
        try {
            // URLEncoder encodes a space as '+', so a slot "a b" gives slotid=a+b; the android id
            // goes through encodeId instead.
            return "appid=" + encode(appId(context)) + "&slotid=" + encode(slotId) + "&pkg=" + encode(pkg)
                    + "&androidid=" + AdHttpUtils.encodeId(AdHttpUtils.getAndroidId(context));
        } catch (Exception e) {
            Logger.logException(e);
            // Any encoding failure returns "" rather than a partial parameter list.
            return "";
        }
    }

    private static String encode(String value) throws Exception {
        // A null value becomes an empty parameter instead of throwing.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /** The OTA splash config that the notification service fetched, as JSON text ("" before). */
    public static String getOTASplashConfig(Context context) {
        return SharedPrefsUtils.getString(context, "OTA_CONFIG");
    }

    /** The config's entry for an app package, or null. */
    private static JSONObject otaEntry(Context context, String pkg) {
        try {
            // A config that is missing a key or cannot be parsed raises JSONException, which is
            // caught below and yields null.
            JSONArray list = new JSONObject(getOTASplashConfig(context)).getJSONObject("result").getJSONObject("config")
                    .getJSONArray("otaLaunchList");
            for (int i = 0; i < list.length(); i++) {
                // If several entries share a package, the first one wins.
                if (list.getJSONObject(i).optString("appPkg").equals(pkg)) {
                    return list.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            Logger.info("no OTA config: " + e);
        }
        return null;
    }

    /** first: the config names a back image for pkg; second: where that image is cached. */
    public static Pair<Boolean, File> getOTAbackImg(Context context, String pkg) {
        JSONObject entry = otaEntry(context, pkg);
        // An entry without a backImg value gives false and no file.
        if (entry == null || !AdHttpUtils.isNotEmpty(entry.optString("backImg"))) {
            return new Pair<>(false, null);
        }
        // Uses the same cache-key lookup as NotificationService's download, so both refer to one
        // location.
        File file = FileCacheUtils.getCachedFile(context, AdHttpUtils.toCacheKey(entry.optString("backImg"))).keySet().iterator().next();
        return new Pair<>(true, file);
    }

    /** Counts one show of pkg's back image today, unless its "dayLimit" (0 = none) is reached. */
    public static boolean canShowOTAsplash(Context context, String pkg) {
        JSONObject entry = otaEntry(context, pkg);
        // A missing entry or a dayLimit of 0 means there is no limit.
        int limit = entry == null ? 0 : entry.optInt("dayLimit");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The record is today's yyyyMMdd date, a colon and the count; a record from another day,
        // or one without that form, counts as zero.
        String[] shown = SharedPrefsUtils.getString(context, "OTA_SHOWN_" + pkg).split(":");
        int count = shown.length == 2 && shown[0].equals(today) ? Integer.parseInt(shown[1]) : 0;
        // With a dayLimit of 3, a record for today holding 3 returns false; one holding 2 stores 3
        // and returns true.
        if (limit > 0 && count >= limit) {
            return false;
        }
        // Checking and counting happen in one call, so each true return counts as one show.
        SharedPrefsUtils.putString(context, "OTA_SHOWN_" + pkg, today + ":" + (count + 1));
        return true;
    }
}
