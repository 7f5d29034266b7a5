/* Stand-in for the Sogou feed ads SDK (com.sogou.feedads): its interstitial, which shows the ad in a dialog; closing it answers onClose. */
package com.sogou.feedads.api.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import stub.StubAds;

public class InsertADView extends ADView {
    private boolean cancelable;
    private Dialog dialog;

    public InsertADView(Context context) {
        super(context);
    }

    public InsertADView cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    void show(View ad) {
        dialog = StubAds.showDialog(ad, listener::onSuccess, listener::onClose);
        dialog.setCancelable(cancelable);
    }

    @Override
    public void _destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
