/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): the settings given to its start, which the plain ads do not need. */
package com.kwad.sdk;

public class SdkConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig();
        }
    }
}
