/*
 * Front object for a native video ad slot. The constructor immediately creates a VideoAdCore with
 * this object, the slot id, the layout's integer value and the extra parameter. Results come back
 * through ResultDispatcher, which posts them to a main-looper handler so the listener runs on the
 * UI thread. autoPlay and voiceOn are only stored here.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class NativeVideoAd {
    VideoAdCore core;
    NativeVideoAdListener listener;
    ResultDispatcher dispatcher = null;
    boolean autoPlay = false;
    boolean voiceOn = false;
    Handler handler = new Handler(Looper.getMainLooper());
    private int layoutType;
    String slotId = null;
    Context context = null;

    public NativeVideoAd(Context context, VideoLayoutType videoLayoutType, String slotId) {
        // An empty extra parameter is passed when the caller gives none.
        this(context, videoLayoutType, slotId, "");
    }

    public NativeVideoAd(Context context, VideoLayoutType videoLayoutType, String slotId, String extraParam) {
        this.context = context;
        this.slotId = slotId;
        this.layoutType = videoLayoutType.getValue();
        this.core = new VideoAdCore(context, this, slotId, this.layoutType, extraParam);
    }

    public void setVoiceOn(boolean voiceOn) {
        this.voiceOn = voiceOn;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setListener(NativeVideoAdListener nativeVideoAdListener) {
        this.listener = nativeVideoAdListener;
        // A dispatcher is created only when a listener is set, and each call replaces the previous
        // one.
        this.dispatcher = new ResultDispatcher();
    }

    public ResultDispatcher getListener() {
        ResultDispatcher resultDispatcher = this.dispatcher;
        // Without a listener, a fresh dispatcher is returned on each call. Its results are still
        // posted, but they reach a listener only if one has been set by the time the runnable
        // runs.
        return resultDispatcher == null ? new ResultDispatcher() : resultDispatcher;
    }

    public class ResultDispatcher {
        public ResultDispatcher() {
        }

        public void onAdReady(ArrayList<NativeVideoResponse> responses) {
            // Code 1 marks success and code 2 marks failure; dispatch ignores any other code.
            dispatch(1, "", responses);
        }

        public void onAdFailed(String message) {
            dispatch(2, message, null);
        }

        // Delivers the result to the listener on the main thread
        private void dispatch(final int type, final String message, final ArrayList<NativeVideoResponse> responses) {
            NativeVideoAd.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the runnable runs, not when it is posted, so a
                    // listener set or replaced in between is the one called.
                    if (NativeVideoAd.this.listener != null) {
                        if (type == 1) {
                            NativeVideoAd.this.listener.onAdReady(responses);
                        } else if (type == 2) {
                            NativeVideoAd.this.listener.onAdFailed(message);
                        }
                    }
                }
            });
        }
    }
}
