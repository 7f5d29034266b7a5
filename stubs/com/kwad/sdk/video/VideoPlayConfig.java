/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk): how a video ad plays, which the plain ad in a dialog does not need. */
package com.kwad.sdk.video;

public class VideoPlayConfig {
    public static class Builder {
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public VideoPlayConfig build() {
            return new VideoPlayConfig();
        }
    }
}
