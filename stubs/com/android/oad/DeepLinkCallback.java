/* Stand-in for the OAD ad SDK (com.android.oad): told when the detail page opens a deep link. */
package com.android.oad;

public interface DeepLinkCallback {
    void onDeepLink(String intent);
}
