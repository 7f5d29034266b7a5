/*
 * A RelativeLayout that hosts a native banner ad and passes its lifecycle to a
 * NativeBannerAdController made in the constructor. A Handler on the main looper schedules the
 * controller's refreshTask: it runs shortly after the window becomes visible and is cancelled when
 * it is hidden. onDestroyAd clears every pending callback and destroys the controller. If building
 * the controller throws, the view stays inert: getBannerTotalView returns null and visibility
 * changes schedule nothing.
 */
package com.fenvezo.polyunion.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.listener.NativeBannerListener;
import com.fenvezo.polyunion.view.AdLog;
import com.fenvezo.polyunion.view.AdRequestConfig;

public final class NativeBanner extends RelativeLayout {

    private NativeBannerListener listener;

    /**
     * 设置广告状态监听器
     */
    public void setListener(NativeBannerListener listener) {
        // A null listener is ignored, so the one set earlier stays in place.
        if (listener == null) return;
        this.listener = listener;
    }

    /**
     * 获取广告状态监听器
     */
    public NativeBannerListener getListener() {
        // With no listener set, each call returns a new no-op listener, so callers can notify
        // without a null check.
        return listener != null ? listener : new NativeBannerListener() {

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdFailed(String reason) {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdClick() {
            }
        };
    }

    String realPkg = "";
    public Handler mHandler;
    private Context context;
    private NativeBannerAdController adHandler;
    private String slotId;

    public NativeBanner(Context context, AdRequestConfig config) {
        super(context);

        mHandler = new Handler(Looper.getMainLooper());

        realPkg = config.getRealPkg();

        this.context = context;

        this.slotId = config.getSlotId();

        // The exception is only logged, which leaves adHandler null; every later use checks for
        // that.
        try {
            adHandler = new NativeBannerAdController(this, config);
        } catch (Exception e) {
            AdLog.logException(e);
        }

        requestFocus();
        this.setEnabled(true);
    }

    public Context getMcontext() {
        return context;
    }

    public void onDestroyAd() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (adHandler != null) {
            adHandler.destroy();
        }
    }

    public RelativeLayout getBannerTotalView() {
        if (adHandler != null) {
            return adHandler.createView();
        }
        return null;
    }

    public void refreshBannerNow() {
    }

    public void setBannerInterval(int refreshInterval) {
    }

    int visibility = View.INVISIBLE;

    /**
     * Returns the last window visibility seen in onWindowVisibilityChanged, starting as INVISIBLE,
     * not the value set through setVisibility.
     */
    @Override
    public int getVisibility() {

        return visibility;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        AdLog.log("onWindowVisibilityChanged: " + visibility);
        this.visibility = visibility;
        super.onWindowVisibilityChanged(visibility);

        if (adHandler == null) {
            return;
        }

        // Removing before posting keeps at most one refresh pending. For example, two VISIBLE
        // events within 200 ms lead to one refresh, 200 ms after the second.
        if (this.visibility == View.VISIBLE) {
            if (mHandler != null) {
                mHandler.removeCallbacks(adHandler.refreshTask);
                mHandler.postDelayed(adHandler.refreshTask, 200);
            }
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacks(adHandler.refreshTask);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }
}
