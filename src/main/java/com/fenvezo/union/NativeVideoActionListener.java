/*
 * Playback and interaction events of one native video ad, reported by NativeVideoView for
 * readiness, start, completion, errors and clicks.
 */
package com.fenvezo.union;

public interface NativeVideoActionListener {
    void onVideoSourceFailed(String reason);

    void onVideoSourceSuccess();

    void onAdClick();

    void onVideoError(String reason);

    void onAdShow();

    void onVideoPlayPause();

    void onVideoPlayComplete();

    void onVideoReadyPlay();

    void onVideoResumePlay();

    void onVideoStartPlay();
}
