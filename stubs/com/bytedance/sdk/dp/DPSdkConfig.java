/* Stand-in for the Bytedance DP content SDK (com.bytedance.sdk.dp); no content service is reached. */
package com.bytedance.sdk.dp;

/** The settings given to DPSdk.init; the stand-in uses only the app id and the InitListener. */
public class DPSdkConfig {
    String appId;
    InitListener initListener;

    public static class Builder {
        private final DPSdkConfig config = new DPSdkConfig();

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder needInitAppLog(boolean needInitAppLog) {
            return this;
        }

        public Builder partner(String partner) {
            return this;
        }

        public Builder secureKey(String secureKey) {
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder initListener(InitListener initListener) {
            config.initListener = initListener;
            return this;
        }

        public DPSdkConfig build() {
            return config;
        }
    }

    public interface InitListener {
        void onInitComplete(boolean isSuccess);
    }
}
