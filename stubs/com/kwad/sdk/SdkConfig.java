/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): the settings given to its start; it records them. */
package com.kwad.sdk;

public class SdkConfig {
    private String appId;
    private boolean showNotification;
    private boolean debug;

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder showNotification(boolean show) {
            config.showNotification = show;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }
}
