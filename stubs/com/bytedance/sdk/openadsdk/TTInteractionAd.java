/* Stand-in for the Bytedance openadsdk (com.bytedance.sdk.openadsdk); no ad network is reached. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** The caller keeps a field of this type but never fills it; interstitials come as TTNativeExpressAd. */
public interface TTInteractionAd {
    void showInteractionAd(Activity activity);
}
