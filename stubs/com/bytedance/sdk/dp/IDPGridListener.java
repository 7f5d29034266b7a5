/* Stand-in for the Bytedance DP content SDK (com.bytedance.sdk.dp); no content service is reached. */
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPGridListener {
    public void onDPRefreshFinish() {
    }

    public void onDPGridItemClick(Map<String, Object> map) {
    }
}
