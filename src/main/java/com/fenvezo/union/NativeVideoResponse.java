/*
 * Holds one native ad result, including its texts, image and video URLs and monitor URL lists, and
 * drives its video caching, impression, click and play tracking. prepareVideoSource runs at most
 * once per object on AdView's thread pool: it maps the video URL to a cache file, downloads it if
 * needed, then notifies the attached view and the action listener. setAdImpression records the
 * view and time and installs a touch observer; setAdClick later packs those touch values into a
 * ClickInfo. Both use the helper set through setAdsResponseHelper, and the send methods fire
 * monitor requests through AdHttpUtils.
 */
package com.fenvezo.union;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.fenvezo.union.core.AdsResponseHelper;
import com.fenvezo.union.core.ClickInfo;
import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.FileCacheUtils;
import com.fenvezo.union.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeVideoResponse {
    /**
     * Prepended to the video URL before it is turned into a cache key, so equal URLs with
     * different prefixes map to different cache files.
     */
    private String cachePrefix = "";
    /**
     * Subtracted from impressionTime in setAdClick; while unset it is 0, and the whole impression
     * timestamp is reported.
     */
    private long createTime;
    String title;
    String desc;
    String imgUrl;
    String logoUrl;
    String videoUrl;
    int videoDuration = 0;
    JSONArray videoMonitorUrl = null;
    JSONArray imgUrls = null;
    private int layoutType;
    AdsResponseHelper adsResponseHelper = null;
    /**
     * Defaults to image-text; prepareVideoSource refuses to run unless this is NATIVE_VIDEO.
     */
    int nativeType = NATIVE_IMGTXT;
    private String videoFilePath;
    /**
     * Set on the first accepted prepareVideoSource call and never cleared, so a failed load is not
     * retried on this object.
     */
    private boolean prepared = false;
    boolean appAd = false;
    private NativeVideoActionListener actionListener = null;
    Context appContext = null;
    private boolean videoVoiceOn = false;
    private boolean autoPlay = false;
    private Bitmap bitmap = null;
    NativeVideoView videoView = null;
    /**
     * Overwritten by every down or up event, so setAdClick reports only the latest press; all stay
     * 0 if no touch was seen.
     */
    float touchDownX = 0.0f;
    float touchUpX = 0.0f;
    float touchDownY = 0.0f;
    float touchUpY = 0.0f;
    long touchUpTime = 0;
    long touchDownTime = 0;
    View impressionView = null;
    long impressionTime = 0;
    /**
     * Start-play and complete lists begin empty; the setters may replace them with null, which the
     * send methods check for.
     */
    JSONArray startPlayMonitors = new JSONArray();
    JSONArray playCompleteMonitors = new JSONArray();
    /**
     * Holds one of the three NATIVEVIDEO_PLAY_TYPE constants and starts as first play.
     */
    int playType = NATIVEVIDEO_PLAY_TYPE_FIRSTPLAY;
    public static final int NATIVEVIDEO_PLAY_TYPE_FIRSTPLAY = 1;
    public static final int NATIVEVIDEO_PLAY_TYPE_RESUMEPLAY = 2;
    public static final int NATIVEVIDEO_PLAY_TYPE_REPLAY = 3;
    public static final int NATIVE_IMGTXT = 2;
    public static final int NATIVE_VIDEO = 1;

    public boolean isVideoVoiceOn() {
        return this.videoVoiceOn;
    }

    public void setVideoVoiceOn(boolean voiceOn) {
        this.videoVoiceOn = voiceOn;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAppAd() {
        return this.appAd;
    }

    public void setAppAd(boolean appAd) {
        this.appAd = appAd;
    }

    public JSONArray getStartPlayMonitors() {
        return this.startPlayMonitors;
    }

    public void setStartPlayMonitors(JSONArray monitors) {
        this.startPlayMonitors = monitors;
    }

    public JSONArray getPlayCompleteMonitors() {
        return this.playCompleteMonitors;
    }

    public void setPlayCompleteMonitors(JSONArray monitors) {
        this.playCompleteMonitors = monitors;
    }

    /**
     * Null until setAdsResponseHelper is called. setAdClick catches the resulting exception, but
     * setAdImpression does not.
     */
    private AdsResponseHelper getAdsResponseHelper() {
        return this.adsResponseHelper;
    }

    public void setAdsResponseHelper(AdsResponseHelper adsResponseHelper) {
        this.adsResponseHelper = adsResponseHelper;
    }

    public int getNative_type() {
        return this.nativeType;
    }

    public void setNative_type(int nativeType) {
        this.nativeType = nativeType;
    }

    public int getLayoutType() {
        return this.layoutType;
    }

    public NativeVideoResponse(Context context) {
        // Only the application context is kept; it is used for the cache lookup and every monitor
        // request.
        this.appContext = context.getApplicationContext();
    }

    void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    String getVideoFilePath() {
        return this.videoFilePath;
    }

    void setVideoFilePath(String path) {
        this.videoFilePath = path;
    }

    private String getCachePrefix() {
        return this.cachePrefix;
    }

    void setCachePrefix(String prefix) {
        this.cachePrefix = prefix;
    }

    public JSONArray getVideoMonitorUrl() {
        return this.videoMonitorUrl;
    }

    void setVideoMonitorUrl(JSONArray monitorUrls) {
        this.videoMonitorUrl = monitorUrls;
    }

    void setVideoDuration(int duration) {
        this.videoDuration = duration;
    }

    public String getImg_url() {
        return this.imgUrl;
    }

    void setImgUrl(String url) {
        this.imgUrl = url;
    }

    public JSONArray getImgUrls() {
        return this.imgUrls;
    }

    public void setImgUrls(JSONArray urls) {
        this.imgUrls = urls;
    }

    public String getLogo_url() {
        return this.logoUrl;
    }

    void setLogoUrl(String url) {
        this.logoUrl = url;
    }

    public String getTitle() {
        return this.title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return this.desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    public int getVideoDuration() {
        return this.videoDuration;
    }

    void setVideoView(NativeVideoView nativeVideoView) {
        this.videoView = nativeVideoView;
    }

    public synchronized void prepareVideoSource() {
        // The method is synchronized and the flag is checked first, so only the first call on a
        // video-type object schedules work; later calls return silently.
        if (this.prepared) {
            return;
        }
        // An image-text object logs and returns without setting prepared or calling the listener.
        if (this.nativeType != NATIVE_VIDEO) {
            Logger.info("图文类原生广告请勿调用该接口");
            return;
        }
        this.prepared = true;
        // The body runs on a pool thread, so the view and listener callbacks below are made off
        // the main thread.
        AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                if (AdHttpUtils.isNotEmpty(NativeVideoResponse.this.videoUrl)) {
                    Context context = NativeVideoResponse.this.appContext;
                    // Maps the cache file to whether it is already downloaded
                    HashMap<File, Boolean> cacheFiles = FileCacheUtils.getCachedFile(context, AdHttpUtils.toCacheKey(NativeVideoResponse.this.getCachePrefix() + NativeVideoResponse.this.videoUrl));
                    Logger.info("get VideoFile");
                    if (cacheFiles != null) {
                        Set<File> keySet = cacheFiles.keySet();
                        // Exactly one cache entry is required; a null map, an empty map or one
                        // with several entries all end in the "video file error!!!" failure.
                        if (keySet != null && keySet.size() == 1) {
                            for (File file : keySet) {
                                // true means the file is already cached and is used without
                                // network. false means the URL is downloaded into that file's
                                // directory under its name, and only a successful download sets
                                // the path.
                                if (cacheFiles.get(file).booleanValue()) {
                                    NativeVideoResponse.this.setVideoFilePath(file.getAbsolutePath());
                                    // The view, if one is attached, is told before the listener;
                                    // with no view yet only the listener hears of it.
                                    if (NativeVideoResponse.this.videoView != null) {
                                        NativeVideoResponse.this.videoView.onVideoSourceReady();
                                    }
                                    NativeVideoResponse.this.getActionListener().onVideoSourceSuccess();
                                } else if (AdHttpUtils.downloadFile(NativeVideoResponse.this.videoUrl, file.getParentFile().getAbsolutePath(), file.getName())) {
                                    NativeVideoResponse.this.setVideoFilePath(file.getAbsolutePath());
                                    if (NativeVideoResponse.this.videoView != null) {
                                        NativeVideoResponse.this.videoView.onVideoSourceReady();
                                    }
                                    NativeVideoResponse.this.getActionListener().onVideoSourceSuccess();
                                } else {
                                    NativeVideoResponse.this.getActionListener().onVideoSourceFailed("video download failed");
                                }
                            }
                            return;
                        }
                        NativeVideoResponse.this.getActionListener().onVideoSourceFailed("video file error!!!");
                        return;
                    }
                    NativeVideoResponse.this.getActionListener().onVideoSourceFailed("video file error!!!");
                    return;
                }
                // A null or empty video URL fails at once without touching the cache.
                NativeVideoResponse.this.getActionListener().onVideoSourceFailed("video url is null");
            }
        });
    }

    Bitmap getBitmap() {
        return this.bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setNativeVideoActionListener(NativeVideoActionListener nativeVideoActionListener) {
        this.actionListener = nativeVideoActionListener;
    }

    NativeVideoActionListener getActionListener() {
        NativeVideoActionListener nativeVideoActionListener = this.actionListener;
        // With no listener set, a new no-op listener is returned on each call, so callers never
        // null-check it.
        return nativeVideoActionListener == null ? new NativeVideoActionListener() {
            @Override
            public void onVideoSourceFailed(String reason) {
            }

            @Override
            public void onVideoSourceSuccess() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onVideoError(String reason) {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onVideoPlayPause() {
            }

            @Override
            public void onVideoPlayComplete() {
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
        } : nativeVideoActionListener;
    }

    public void setAdImpression(View view) {
        // A null view is not recorded, yet the impression is still reported below.
        if (view != null) {
            this.impressionView = view;
            this.impressionTime = System.currentTimeMillis();
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    // Only down and up are stored; move and cancel events leave the saved values
                    // unchanged.
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action == MotionEvent.ACTION_UP) {
                            NativeVideoResponse.this.touchUpX = motionEvent.getX();
                            NativeVideoResponse.this.touchUpY = motionEvent.getY();
                            NativeVideoResponse.this.touchUpTime = System.currentTimeMillis();
                        }
                    } else {
                        NativeVideoResponse.this.touchDownX = motionEvent.getX();
                        NativeVideoResponse.this.touchDownY = motionEvent.getY();
                        NativeVideoResponse.this.touchDownTime = System.currentTimeMillis();
                    }
                    // Returning false only observes the events, so the view's own touch and click
                    // handling still receives them.
                    return false;
                }
            });
        }
        // Reported on every call, so calling this twice reports two impressions.
        getAdsResponseHelper().reportImpression(this.appContext);
    }

    public void setAdClick(Context context, View view) {
        try {
            JSONObject clickData = getAdsResponseHelper().getClickData();
            // Without click data from the helper, nothing is sent.
            if (clickData != null) {
                // Touch coordinates are truncated to ints and the view size is 0 without an
                // impression view. Press time is up minus down, and display delay is
                // impressionTime minus createTime. Example: created at 1000 ms and shown at 4000
                // ms gives 3000; a press down at 5000 and up at 5120 gives 120.
                ClickInfo clickInfo = new ClickInfo((int) this.touchDownX, (int) this.touchDownY, (int) this.touchUpX, (int) this.touchUpY, this.impressionView != null ? this.impressionView.getWidth() : 0, this.impressionView != null ? this.impressionView.getHeight() : 0, this.touchUpTime - this.touchDownTime, this.impressionTime - this.createTime);
                AdHttpUtils.handleAdClick(context, clickData, clickInfo, "");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void sendStartPlayMonitors() {
        try {
            if (this.startPlayMonitors == null || this.startPlayMonitors.length() <= 0) {
                return;
            }
            for (int i = 0; i < this.startPlayMonitors.length(); i++) {
                // Each raw URL is expanded by buildMonitorUrl and empty results are skipped; an
                // exception logs and stops the remaining URLs.
                String monitorUrl = AdHttpUtils.buildMonitorUrl(this.appContext, this.startPlayMonitors.optString(i));
                if (AdHttpUtils.isNotEmpty(monitorUrl)) {
                    AdHttpUtils.sendRequest(this.appContext, monitorUrl, false);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void sendPlayCompleteMonitors() {
        try {
            if (this.playCompleteMonitors == null || this.playCompleteMonitors.length() <= 0) {
                return;
            }
            for (int i = 0; i < this.playCompleteMonitors.length(); i++) {
                // Same handling as the start-play monitors, applied to the completion list.
                String monitorUrl = AdHttpUtils.buildMonitorUrl(this.appContext, this.playCompleteMonitors.optString(i));
                if (AdHttpUtils.isNotEmpty(monitorUrl)) {
                    AdHttpUtils.sendRequest(this.appContext, monitorUrl, false);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void sendVideoPlayEndMonitors(int playTime, boolean autoPlayed, int beginTime, int endTime) {
        try {
            JSONArray videoMonitorUrl = getVideoMonitorUrl();
            if (videoMonitorUrl != null) {
                for (int index = 0; index < videoMonitorUrl.length(); index++) {
                    String monitorUrl = videoMonitorUrl.optString(index);
                    int videoDuration = getVideoDuration();
                    int layoutType = getLayoutType();
                    // autoPlayed is sent as 1 for true and 2 for false, next to the stored
                    // duration and layout type.
                    int autoPlayFlag = autoPlayed ? 1 : 2;
                    // Unlike the other two send methods, the built URL is sent without checking
                    // that it is non-empty.
                    String url = AdHttpUtils.buildVideoMonitorUrl(monitorUrl, videoDuration, layoutType, playTime, autoPlayFlag, beginTime, endTime);
                    Logger.info("NativeVideo HttpGet VideoMonitor：" + url);
                    AdHttpUtils.sendRequest(this.appContext, url, false);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    int getPlayType() {
        return this.playType;
    }

    void setPlayType(int playType) {
        this.playType = playType;
    }

    public static int getNativeVideo() {
        // Returns NATIVE_VIDEO so callers can compare it with getNative_type.
        return NATIVE_VIDEO;
    }
}
