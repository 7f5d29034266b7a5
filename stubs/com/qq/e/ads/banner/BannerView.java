/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: its older banner view, which the project keeps a field of but never builds. */
package com.qq.e.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    BannerView(Context context) {
        super(context);
    }

    public void loadAD() {
    }

    public void destroy() {
    }
}
