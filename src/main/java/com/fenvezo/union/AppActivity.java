/*
 * Hosts a full-screen, untitled landing view built from the launching intent's "url", "error_url"
 * and "extra" values. onCreate parses the extra JSON, passes the view a handler that finishes the
 * activity on any message, and sets that view as the whole content. The back key and the handler
 * both end in finish(), which empties the window's decor view before the activity closes.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvezo.union.core.AdLandingView;
import com.fenvezo.union.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity {
    AdLandingView adView;
    JSONObject extra;
    private String tag = "AppActivity";
    private boolean fullscreen = true;
    /**
     * Handed to the landing view in onCreate; any message it receives, whatever its what code,
     * closes this activity.
     */
    Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AppActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.debug("appactivity oncreate!!!");
        // Window flags must be applied before setContentView; fullscreen is never changed, so the
        // flag is always set.
        if (this.fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String errorUrl = intent.getStringExtra("error_url");
        // When the extra is not valid JSON the exception is only printed and extra stays null, so
        // the landing view is built with a null extra.
        try {
            this.extra = new JSONObject(getIntent().getStringExtra("extra"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.adView = new AdLandingView(this, this.finishHandler, url, errorUrl, this.extra);
        setContentView(this.adView, layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("appactivity ondestroy!");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is reported as consumed after finishing; only if finish throws does the key fall
        // through to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                finish();
                return true;
            } catch (Exception e) {
                Logger.logError(this.tag, e);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        // The decor view's children are removed first, so the landing view is detached from the
        // window before the activity finishes.
        super.finish();
    }
}
