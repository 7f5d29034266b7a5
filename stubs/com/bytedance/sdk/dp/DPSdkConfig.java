/* Stand-in for the Bytedance DP content SDK (com.bytedance.sdk.dp); no content service is reached. */
package com.bytedance.sdk.dp;

/** The settings given to DPSdk.init, kept as given. */
public class DPSdkConfig {
    boolean debug;
    boolean needInitAppLog;
    String partner;
    String secureKey;
    String appId;
    InitListener initListener;

    public static class Builder {
        private final DPSdkConfig config = new DPSdkConfig();

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder needInitAppLog(boolean needInitAppLog) {
            config.needInitAppLog = needInitAppLog;
            return this;
        }

        public Builder partner(String partner) {
            config.partner = partner;
            return this;
        }

        public Builder secureKey(String secureKey) {
            config.secureKey = secureKey;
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
