/* Stand-in for the Bytedance openadsdk (com.bytedance.sdk.openadsdk); no ad network is reached. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        /** Not abstract: the Java caller leaves it out, the Kotlin caller overrides it. */
        default void onRefuse() {
        }
    }
}
