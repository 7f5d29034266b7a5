/*
 * Callback pair for a native video request: the ready video responses as a list, or a failure
 * reason.
 */
package com.fenvezo.polyunion.listener;

import com.fenvezo.polyunion.view.NativeVideoResponse;

import java.util.ArrayList;

public interface NativeVideoAdListener {
    void onAdReady(ArrayList<NativeVideoResponse> responses);

    void onAdFailed(String reason);
}
