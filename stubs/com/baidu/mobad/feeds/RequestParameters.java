/* Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds): what a native request asks; the stand-in's one plain ad needs none of it. */
package com.baidu.mobad.feeds;

public class RequestParameters {
    public static class Builder {
        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
