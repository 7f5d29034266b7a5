/* Stand-in for Bytedance AppLog (com.bytedance.applog); no analytics service is reached. */
package com.bytedance.applog;

import android.content.Context;

public final class AppLog {
    private AppLog() {
    }

    public static void setEnableLog(boolean enableLog) {
    }

    public static void init(Context context, InitConfig config) {
    }
}
