/*
 * Shows one native video ad. The view registers itself with its NativeVideoResponse, which
 * supplies the file path, the autoplay and sound flags and the monitors. Once the file is ready,
 * the path is set on the main thread and playback starts if autoplay is on. Each player callback
 * then sends the matching monitors and notifies the response's action listener, which must be set
 * before playback events arrive.
 */
package com.fenvezo.union;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

/** Plays a native video ad's prepared file and sends its monitors. */
public class NativeVideoView extends VideoView {
    private final NativeVideoResponse response;
    /**
     * Lets onVideoSourceReady hop from the download thread to the main thread, where VideoView
     * methods are called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    NativeVideoView(Context context, final NativeVideoResponse response) {
        super(context);
        this.response = response;
        // The response keeps this view, so a caller that discards the constructed object still
        // reaches it through the response.
        response.setVideoView(this);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sound off means both channels are set to volume 0 before any playback starts.
                if (!response.isVideoVoiceOn()) {
                    mp.setVolume(0f, 0f);
                }
                response.getActionListener().onVideoReadyPlay();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Uses the ad's declared duration from the server, not a measured position, for
                // both duration arguments of the end monitors.
                int duration = response.getVideoDuration();
                response.sendPlayCompleteMonitors();
                response.sendVideoPlayEndMonitors(duration, response.isAutoPlay(), 0, duration);
                response.getActionListener().onVideoPlayComplete();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                response.getActionListener().onVideoError("video error " + what);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and no completion monitors are sent.
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported first, then the action listener is notified.
                response.setAdClick(getContext(), v);
                response.getActionListener().onAdClick();
            }
        });
    }

    /** The video file is there (called from the download thread). */
    void onVideoSourceReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With autoplay off, the path is still set, so the video is prepared and shows
                // ready but waits for an explicit start.
                setVideoPath(response.getVideoFilePath());
                if (response.isAutoPlay()) {
                    start();
                }
            }
        });
    }

    @Override
    public void start() {
        super.start();
        response.sendStartPlayMonitors();
        response.getActionListener().onVideoStartPlay();
    }
}
