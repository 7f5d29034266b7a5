/*
 * Stateless click handler, shared through one instance, that ignores the clicked view and asks the
 * SDK companion to run its Bytedance initialization.
 */
package com.oblevel.sdk.news.ui;

import android.view.View;

import com.oblevel.sdk.news.OblevelNewsSdk;

public final class BytedanceInitClickListener implements View.OnClickListener {
    public static final BytedanceInitClickListener INSTANCE = new BytedanceInitClickListener();

    @Override
    public final void onClick(View it) {
        OblevelNewsSdk.Companion.initBytedanceInternal$newssdk_release();
    }
}
