/* Stand-in for the Bytedance DP content SDK (com.bytedance.sdk.dp); no content service is reached. */
package com.bytedance.sdk.dp;

import android.content.Context;

import stub.StubAds;

public final class DPSdk {
    private static final Factory FACTORY = new Factory();

    private DPSdk() {
    }

    /** Reports to the config's InitListener on the main thread: success, or failure for a blank app id. */
    public static void init(Context context, DPSdkConfig config) {
        StubAds.answer(config.appId, () -> config.initListener.onInitComplete(false), () -> config.initListener.onInitComplete(true));
    }

    public static Factory factory() {
        return FACTORY;
    }

    public static final class Factory {
        private Factory() {
        }

        public IDPWidget createGrid(DPWidgetGridParams params) {
            return new DPWidget("grid ads " + params.gridCodeId + ", " + params.drawCodeId, () -> params.listener.onDPRefreshFinish());
        }

        public IDPWidget createDraw(DPWidgetDrawParams params) {
            return new DPWidget("draw ads " + params.codeId + " from " + params.offset, () -> params.listener.onDPRefreshFinish());
        }
    }
}
