/*
 * Callbacks for a native banner being shown, failing with a reason, dismissed or clicked.
 */
package com.fenvezo.polyunion.listener;

public interface NativeBannerListener {
    void onAdShow();

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdClick();
}
