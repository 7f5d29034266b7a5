/*
 * Stand-in for the OAD ad SDK (com.android.oad): init keeps the context and app id and succeeds for
 * a non-blank app id; setAppStart then hands out the splash ad, or null when there is none.
 */
package com.android.oad;

import android.content.Context;

import stub.StubAds;

public class DexProxy {
    private static Context context;
    private static String appId;

    public static boolean init(Context context, Object config, String appId) {
        DexProxy.context = context;
        DexProxy.appId = appId;
        return !StubAds.isBlank(appId);
    }

    public static OadInterface setAppStart(String pkgName, String mode, AdCallback callback) {
        return StubAds.isBlank(appId) ? null : new OadInterface(context, callback);
    }
}
