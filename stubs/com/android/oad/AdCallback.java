/* Stand-in for the OAD ad SDK (com.android.oad): the splash ad's callbacks. */
package com.android.oad;

public interface AdCallback {
    void onJumpClicked();

    void onAdShowing();

    void onDismiss();

    void onFailed(String error);

    void onAdClicked(AdDetailView detailView);
}
