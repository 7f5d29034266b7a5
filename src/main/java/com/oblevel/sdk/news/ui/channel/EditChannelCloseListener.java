/*
 * Click handler that closes the edit-channel activity passed to its constructor by calling finish
 * on it, ignoring the clicked view.
 */
package com.oblevel.sdk.news.ui.channel;

import android.view.View;

public final class EditChannelCloseListener implements View.OnClickListener {
    public final EditChannelActivity activity;

    public EditChannelCloseListener(EditChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        this.activity.finish();
    }
}
