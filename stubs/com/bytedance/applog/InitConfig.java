/* Stand-in for Bytedance AppLog (com.bytedance.applog); no analytics service is reached. */
package com.bytedance.applog;

/** The settings given to AppLog.init. */
public class InitConfig {
    public InitConfig(String appId, String appLogId) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setAbEnable(boolean abEnable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
