/*
 * Click handler that closes the choose-city activity passed to its constructor by calling finish
 * on it, ignoring the clicked view.
 */
package com.oblevel.sdk.news.ui.city;

import android.view.View;

public final class ChooseCityCloseListener implements View.OnClickListener {
    public final ChooseCityActivity activity;

    public ChooseCityCloseListener(ChooseCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        this.activity.finish();
    }
}
