/*
 * A singleton that keeps at most one native interstitial dialog on screen and remembers its ad and
 * data for the later close and dismiss calls. Both show paths build a content view. An express ad
 * reuses its SDK's view, and a plain ad gets a white column of image, title and text. Either goes
 * to show, which first dismisses any earlier dialog, adds a close button at the top end and may
 * schedule an automatic close on the main looper. A close reports to the ad's response and then
 * dismisses; a dismiss only tells the interstitial's listener.
 */
package com.fenvezo.polyunion.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.polyunion.bean.NativeAdData;
import com.fenvezo.polyunion.view.NativeInterstialAd;

/**
 * Shows the native interstitial that is on screen, one at a time, in a dialog: the ad's own view
 * for an express ad, else its image (NativeAdData.getAdImage), title and text; a close button,
 * and with a countdown (NativeAdData.isShowCountdown, getCountdownTime seconds) it closes itself.
 * Every show type is laid out alike.
 */
public class AdManager {
    /**
     * Created eagerly, so every caller shares the same dialog state.
     */
    private static final AdManager instance = new AdManager();
    /**
     * Main-looper handler for the countdown, so the automatic close runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private NativeInterstialAd ad;
    private NativeAdData data;

    public static AdManager getInstance() {
        return instance;
    }

    public void showExpressAd(Context context, NativeInterstialAd ad, NativeAdData data) {
        View view = data.getAdView();
        // A view can have only one parent, and an express view may still sit in an earlier
        // container, so it is detached first; otherwise addView would throw IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        show(context, ad, data, view);
    }

    public void showNativeAd(Context context, NativeInterstialAd ad, int showType, NativeAdData data) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(data.getAdImage());
        layout.addView(image);
        TextView title = new TextView(context);
        title.setText(data.getTitle());
        title.setTextColor(Color.BLACK);
        layout.addView(title);
        TextView description = new TextView(context);
        description.setText(data.getDescription());
        description.setTextColor(Color.DKGRAY);
        layout.addView(description);
        show(context, ad, data, layout);
        // The whole column, not just the image, is registered as the ad response's clickable area.
        data.getResponse().registerNativeClickableView(layout);
    }

    private void show(Context context, NativeInterstialAd ad, NativeAdData data, View content) {
        // Dismissing before the fields change removes the earlier dialog and its countdown and
        // tells the earlier ad's listener, because dismiss reads this.ad.
        dismiss();
        this.ad = ad;
        this.data = data;
        FrameLayout root = new FrameLayout(context);
        root.addView(content);
        TextView closeButton = new TextView(context);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.parseColor("#99000000"));
        closeButton.setPadding(16, 8, 16, 8);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(context);
        dialog.setContentView(root);
        // Not cancelable, so the back key doesn't close it; only the close button, the countdown
        // or close, dismiss or onAdClosed end it.
        dialog.setCancelable(false);
        dialog.show();
        if (data.isShowCountdown()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, data.getCountdownTime() * 1000L);
        }
    }

    /** Closed by the user or the host: reported as a close. */
    public void close() {
        // The close is reported only while a dialog is up, so a second tap or a late call reports
        // nothing more.
        if (dialog != null) {
            data.getResponse().onCloseBtnClicked();
            dismiss();
        }
    }

    /** Taken off the screen (the ad disliked or closed by its SDK). */
    public void dismiss() {
        // Clearing every callback cancels a pending countdown even when no dialog is up.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            // The field is cleared before the listener runs, so a listener that calls close or
            // dismiss again finds no dialog and does nothing.
            ad.getListener().onAdDismissed();
        }
    }

    /**
     * Behaves like dismiss and reports no close back to the response.
     */
    public void onAdClosed() {
        dismiss();
    }
}
