/* Stand-in for the Baidu ad SDK (com.baidu.mobad.video): records the app id that its videos use. */
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {
    private static XAdManager instance;
    private final Context context;
    private String appSid;

    private XAdManager(Context context) {
        this.context = context;
    }

    public static XAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new XAdManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setAppSid(String appSid) {
        this.appSid = appSid;
    }
}
