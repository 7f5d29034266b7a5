/*
 * Fetches one slot's native image/text ads and hands the outcome to a NativeAdsListener. The
 * constructor starts the request on AdView's shared pool at once. Each JSON ad becomes a
 * NativeAdResponse, and the outcome is posted to the main looper, so the listener always runs on
 * the main thread. onDestroy only suppresses callbacks that have not yet run: the network request
 * itself carries on.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.union.core.NativeAdResponse;
import com.fenvezo.union.util.AdHttpUtils;
import com.fenvezo.union.util.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/** Requests a slot's native ads from the fenvezo ad server and hands them to the listener on the main thread. */
final class NativeAdCore {
    /**
     * Bound to the main looper, so deliver can be called from the pool thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread inside each posted delivery, so it is checked when the callback
     * runs, not when the request ends.
     */
    private boolean destroyed = false;

    NativeAdCore(final Context context, NativeAds owner, final String adSlotId, final NativeAdsListener listener, final int adType, final String extraParam) {
        AdView.THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray ads = AdHttpUtils.requestAds(DeviceInfo.buildAdRequestWithSlot(context, extraParam, adType, adSlotId));
                    final ArrayList<NativeAdResponse> responses = new ArrayList<>();
                    // An empty array ends up as onAdReady with an empty list, not as a failure.
                    for (int i = 0; i < ads.length(); i++) {
                        // getJSONObject throws if an entry is not an object, so one bad entry
                        // fails the whole batch and no partial list is delivered.
                        responses.add(new NativeAdResponse(context, ads.getJSONObject(i)));
                    }
                    deliver(listener, responses, null);
                } catch (Exception e) {
                    // A null exception message arrives as the text "null".
                    deliver(listener, null, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * A null responses list marks a failure, in which case error is passed on instead.
     */
    private void deliver(final NativeAdsListener listener, final ArrayList<NativeAdResponse> responses, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (responses != null) {
                    listener.onAdReady(responses);
                } else {
                    listener.onAdFailed(error);
                }
            }
        });
    }

    /**
     * Delegates to DeviceInfo, keyed by slot id.
     */
    static void setAdSize(String slotId, int width, int height) {
        DeviceInfo.setAdSize(slotId, width, height);
    }

    void onDestroy() {
        destroyed = true;
    }
}
