package com.fenvezo.polyunion.view;

/** What AdView.initSDK sets up the SDK with. */
public class InitSDKConfig {
    String appId = "";
    String ttAppName = "";
    int ttAdLoadingPageTheme;

    public static class Builder {
        private final InitSDKConfig config = new InitSDKConfig();

        public Builder AppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder TTAppName(String name) {
            config.ttAppName = name;
            return this;
        }

        public Builder TTAdLoadingPageTheme(int theme) {
            config.ttAdLoadingPageTheme = theme;
            return this;
        }

        /** Nothing here reads it: the Sogou SDK is started with the context alone. */
        public Builder ShowSGNotifyDownLoadStatus(boolean show) {
            return this;
        }

        public InitSDKConfig build() {
            return config;
        }
    }
}
