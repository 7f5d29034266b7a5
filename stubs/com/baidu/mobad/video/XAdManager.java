/* Stand-in for the Baidu ad SDK (com.baidu.mobad.video): takes the app id that its videos use, which the stand-in's ads do not need. */
package com.baidu.mobad.video;

import android.content.Context;

public class XAdManager {
    private static final XAdManager INSTANCE = new XAdManager();

    public static XAdManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setAppSid(String appSid) {
    }
}
