/* Stand-in for the Sogou feed ads SDK (com.sogou.feedads): its banner view, which shows the ad in itself. */
package com.sogou.feedads.api.view;

import android.content.Context;

public class BannerADView extends ADView {
    public BannerADView(Context context) {
        super(context);
    }
}
