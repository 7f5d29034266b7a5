/* Stand-in for Bytedance AppLog (com.bytedance.applog); no analytics service is reached. */
package com.bytedance.applog;

import android.content.Context;

public final class AppLog {
    static boolean enableLog;
    static Context context;
    static InitConfig config;

    private AppLog() {
    }

    /** Records its argument. */
    public static void setEnableLog(boolean enableLog) {
        AppLog.enableLog = enableLog;
    }

    /** Records its arguments. */
    public static void init(Context context, InitConfig config) {
        AppLog.context = context;
        AppLog.config = config;
    }
}
