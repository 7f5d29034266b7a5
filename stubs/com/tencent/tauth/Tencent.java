/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect) and the QQ app behind it. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import stub.StubAds;

/** Whether QQ can take a share is whether the QQ app is installed; a share is answered as done. */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean isSupportShareToQQ(Context context) {
        return context != null && qqInstalled(context);
    }

    public static boolean isSupportPushToQZone(Context context) {
        return context != null && qqInstalled(context);
    }

    public boolean isQQInstalled(Context context) {
        return qqInstalled(context);
    }

    private static boolean qqInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, IUiListener listener) {
        StubAds.post(() -> listener.onComplete(params));
    }

    /** Shares are answered at once, so no result comes back through the activity. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    /** The stand-in holds nothing to release. */
    public void releaseResource() {
    }
}
