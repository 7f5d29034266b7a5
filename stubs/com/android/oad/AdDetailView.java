/* Stand-in for the OAD ad SDK (com.android.oad): the ad's detail page, a plain WebView (reload, canGoBack, goBack) that opens no deep link. */
package com.android.oad;

import android.content.Context;
import android.webkit.WebView;

public class AdDetailView extends WebView {
    AdDetailView(Context context) {
        super(context);
    }

    public void setDeepLinkCallback(DeepLinkCallback callback) {
    }
}
