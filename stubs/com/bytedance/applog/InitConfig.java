/* Stand-in for Bytedance AppLog (com.bytedance.applog); no analytics service is reached. */
package com.bytedance.applog;

/** The settings given to AppLog.init, kept as given. */
public class InitConfig {
    final String appId;
    final String appLogId;
    int uriConfig;
    boolean abEnable;
    boolean autoStart;

    public InitConfig(String appId, String appLogId) {
        this.appId = appId;
        this.appLogId = appLogId;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
