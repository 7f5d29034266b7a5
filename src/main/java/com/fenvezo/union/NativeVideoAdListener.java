/*
 * VideoAdCore reports here: the built ads, or an exception's message.
 */
package com.fenvezo.union;

import java.util.ArrayList;

public interface NativeVideoAdListener {
    void onAdReady(ArrayList<NativeVideoResponse> responses);

    void onAdFailed(String reason);
}
