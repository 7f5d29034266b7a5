/*
 * Stand-in for the Sogou feed ads SDK (com.sogou.feedads): its splash view, which shows the ad in
 * itself for five seconds, then answers onClose and starts the target intent.
 */
package com.sogou.feedads.api.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class SplashADView extends ADView {
    private Intent targetIntent;

    public SplashADView(Context context) {
        super(context);
    }

    public SplashADView cancelable(boolean cancelable) {
        return this;
    }

    public SplashADView setTimeout(int seconds) {
        return this;
    }

    public SplashADView finishIfFailed(boolean finish) {
        return this;
    }

    public SplashADView setTargetIntent(Intent intent) {
        targetIntent = intent;
        return this;
    }

    @Override
    void show(View ad) {
        super.show(ad);
        postDelayed(() -> {
            listener.onClose();
            getContext().startActivity(targetIntent);
        }, 5000);
    }
}
