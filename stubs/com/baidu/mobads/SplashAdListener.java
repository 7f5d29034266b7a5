/* Stand-in for the Baidu ad SDK (com.baidu.mobads): the splash ad's callbacks. */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
