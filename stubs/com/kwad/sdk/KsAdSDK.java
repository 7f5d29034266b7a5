/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): init needs nothing for the plain ads; getAdManager hands out their loader. */
package com.kwad.sdk;

import android.content.Context;

import com.kwad.sdk.export.i.IAdRequestManager;

public class KsAdSDK {
    private static final IAdRequestManager AD_MANAGER = new IAdRequestManager();

    public static void init(Context context, SdkConfig config) {
    }

    public static IAdRequestManager getAdManager() {
        return AD_MANAGER;
    }
}
