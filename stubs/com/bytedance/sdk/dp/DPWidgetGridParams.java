/* Stand-in for the Bytedance DP content SDK (com.bytedance.sdk.dp); no content service is reached. */
package com.bytedance.sdk.dp;

/** A grid of small videos; the stand-in shows no ads in it, so the ad code ids change nothing. */
public class DPWidgetGridParams {
    IDPGridListener listener;

    private DPWidgetGridParams() {
    }

    public static DPWidgetGridParams obtain() {
        return new DPWidgetGridParams();
    }

    public DPWidgetGridParams adGridCodeId(String codeId) {
        return this;
    }

    public DPWidgetGridParams adDrawCodeId(String codeId) {
        return this;
    }

    public DPWidgetGridParams listener(IDPGridListener listener) {
        this.listener = listener;
        return this;
    }
}
