/* Stand-in for the Bytedance DP content SDK (com.bytedance.sdk.dp); no content service is reached. */
package com.bytedance.sdk.dp.core.view.refresh;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds the list in a widget's page. */
public class DPRefreshLayout extends FrameLayout {
    public DPRefreshLayout(Context context) {
        super(context);
    }
}
