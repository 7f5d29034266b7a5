/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): how a video ad plays; it records the value. */
package com.kwad.sdk.video;

public class VideoPlayConfig {
    private boolean showLandscape;

    public static class Builder {
        private final VideoPlayConfig config = new VideoPlayConfig();

        public Builder showLandscape(boolean landscape) {
            config.showLandscape = landscape;
            return this;
        }

        public VideoPlayConfig build() {
            return config;
        }
    }
}
