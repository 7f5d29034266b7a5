/* Stand-in for the Bytedance openadsdk (com.bytedance.sdk.openadsdk); no ad network is reached. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import stub.StubAds;

/**
 * A plain express ad: its view is shown by the caller (or in a dialog for an interstitial). Being
 * put on screen reports onAdShow, a click onAdClicked, a long click dislikes it (the dislike dialog
 * if one is set, else the dislike callback with the first reason), closing the interstitial onAdDismiss.
 */
public class TTNativeExpressAd {
    private final View view;
    private final float width;
    private final float height;
    private final List<FilterWord> filterWords = Arrays.asList(new FilterWord("Not interested"), new FilterWord("Seen too often"));
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        float density = context.getResources().getDisplayMetrics().density;
        width = slot.expressWidthDp;
        height = slot.expressHeightDp;
        view = TTAdNative.adView(context, (int) (width * density), (int) (height * density));
        TTAdNative.onShown(view, () -> {
            if (listener != null) {
                listener.onAdShow(view, getInteractionType());
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
        view.setOnLongClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            } else if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, filterWords.get(0).getName());
            }
            return true;
        });
    }

    public View getExpressAdView() {
        return view;
    }

    /** Rendering is at once: the view is ready, so it reports success at the size asked (dp). */
    public void render() {
        StubAds.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, width, height);
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    /** A plain ad that links nowhere: neither a download (4) nor a call (5). */
    public int getInteractionType() {
        return 0;
    }

    /** A still image, not a video (5). */
    public int getImageMode() {
        return 0;
    }

    /** The stand-in's banner shows one ad and does not rotate. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view, view.getLayoutParams());
        dialog.setOnDismissListener(d -> {
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
        dialog.show();
    }

    /** No more callbacks after this. */
    public void destroy() {
        listener = null;
        dislikeCallback = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
