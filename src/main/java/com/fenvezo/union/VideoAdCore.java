/*
 * Fetches a slot's native video ads and builds a NativeVideoResponse for each one. The flow runs
 * through three threads in turn: a post to the owner's handler, the request on AdView's pool, and
 * a second post back to build the responses. Building happens there because a video ad gets a
 * view. owner.autoPlay and owner.voiceOn are read only at that point, so setters called before the
 * answer arrives still take effect. After onAdReady, a further post starts preparing each video
 * ad's source.
 */
package com.fenvezo.union;

import android.content.Context;

import com.fenvezo.union.core.AdsResponseHelper;
import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests a slot's native video ads and hands them on through NativeVideoAd.getListener(). The
 * request starts once the caller's own thread is done, after its setAutoPlay, setVoiceOn and
 * setListener, which follow the constructor.
 */
final class VideoAdCore {
    VideoAdCore(final Context context, final NativeVideoAd owner, final String slotId, final int layoutType, String extraParam) {
        // Deferring through the handler is what lets the caller's setters and setListener run
        // before the request starts.
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                AdView.THREAD_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the app id and slot id go into this request.
                            final JSONArray ads = AdHttpUtils.requestAds(DeviceInfo.buildSimpleAdRequest(context, AdView.appId(context), slotId));
                            // toResponse creates a NativeVideoView, so the list is built back on
                            // the handler's thread rather than on the pool thread.
                            owner.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final ArrayList<NativeVideoResponse> responses = new ArrayList<>();
                                    for (int i = 0; i < ads.length(); i++) {
                                        // A non-object entry comes back from optJSONObject as
                                        // null.
                                        responses.add(toResponse(context, ads.optJSONObject(i), layoutType, owner.autoPlay, owner.voiceOn));
                                    }
                                    owner.getListener().onAdReady(responses);
                                    // Posted after onAdReady, so the caller can set its action listener there first
                                    owner.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only ads of type NATIVE_VIDEO are prepared;
                                            // image/text ads have no video source.
                                            for (NativeVideoResponse response : responses) {
                                                if (response.getNative_type() == NativeVideoResponse.NATIVE_VIDEO) {
                                                    response.prepareVideoSource();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Unlike onAdReady, a failure reaches the listener directly on the
                            // pool thread.
                            owner.getListener().onAdFailed(String.valueOf(e.getMessage()));
                        }
                    }
                });
            }
        });
    }

    /** One ad of the server's answer as a NativeVideoResponse; a video ad gets its NativeVideoView. Main thread. */
    static NativeVideoResponse toResponse(Context context, JSONObject ad, int layoutType, boolean autoPlay, boolean voiceOn) {
        // Every field is read with the opt methods, so missing keys give empty strings, 0, false
        // or null rather than an exception.
        NativeVideoResponse response = new NativeVideoResponse(context);
        response.setLayoutType(layoutType);
        response.setCreateTime(System.currentTimeMillis());
        response.setTitle(ad.optString("title"));
        response.setDesc(ad.optString("desc"));
        response.setImgUrl(ad.optString("img_url"));
        response.setImgUrls(ad.optJSONArray("img_urls"));
        response.setLogoUrl(ad.optString("logo_url"));
        // An ad without a native_type is treated as image/text and gets no video fields or view.
        response.setNative_type(ad.optInt("native_type", NativeVideoResponse.NATIVE_IMGTXT));
        response.setAppAd(ad.optBoolean("app_ad"));
        response.setAdsResponseHelper(new AdsResponseHelper(ad));
        response.setAutoPlay(autoPlay);
        response.setVideoVoiceOn(voiceOn);
        if (response.getNative_type() == NativeVideoResponse.NATIVE_VIDEO) {
            response.setVideoUrl(ad.optString("video_url"));
            response.setVideoDuration(ad.optInt("video_duration"));
            // The single monitor URL is wrapped as a one-element array; when the key is absent,
            // null is stored instead.
            response.setVideoMonitorUrl(ad.has("video_monitor_url") ? new JSONArray().put(ad.optString("video_monitor_url")) : null);
            response.setStartPlayMonitors(ad.optJSONArray("start_play_urls"));
            response.setPlayCompleteMonitors(ad.optJSONArray("play_complete_urls"));
            // The view registers itself on the response in its constructor, so the return value is
            // not kept here.
            new NativeVideoView(context, response);
        }
        return response;
    }
}
