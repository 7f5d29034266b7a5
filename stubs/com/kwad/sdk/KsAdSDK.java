/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): init records its arguments; getAdManager hands out the loader of plain ads. */
package com.kwad.sdk;

import android.content.Context;

import com.kwad.sdk.export.i.IAdRequestManager;

public class KsAdSDK {
    private static final IAdRequestManager AD_MANAGER = new IAdRequestManager();
    private static Context context;
    private static SdkConfig config;

    public static void init(Context context, SdkConfig config) {
        KsAdSDK.context = context;
        KsAdSDK.config = config;
    }

    public static IAdRequestManager getAdManager() {
        return AD_MANAGER;
    }
}
