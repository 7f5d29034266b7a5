/*
 * Builds an ad's landing page as a vertical layout: a dark bar holding a close label and the ad's
 * title sits above a WebView that loads the given URL. Closing is left to the host, which receives
 * an empty message on the handler it passed in. A load error redirects the page once to the
 * fallback URL when one is given.
 */
package com.fenvezo.union.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/** The ad's landing page: a bar with the ad's title and a close button over a WebView. */
public class AdLandingView extends LinearLayout {
    public AdLandingView(Context context, final Handler finishHandler, String url, final String errorUrl, JSONObject extra) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.DKGRAY);
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        // Padding is in raw pixels, not dp.
        close.setPadding(32, 24, 32, 24);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends message code 0; what closing means is up to the handler's owner.
                finishHandler.sendEmptyMessage(0);
            }
        });
        TextView title = new TextView(context);
        // With no extra data, the title is left empty.
        title.setText(extra == null ? "" : extra.optString("title"));
        title.setTextColor(Color.WHITE);
        title.setPadding(0, 24, 32, 24);
        bar.addView(close);
        bar.addView(title);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Skipping the reload when the failing URL is the fallback page itself stops an
                // endless loop if that page fails too; a null or empty fallback does nothing.
                if (errorUrl != null && errorUrl.length() > 0 && !errorUrl.equals(failingUrl)) {
                    view.loadUrl(errorUrl);
                }
            }
        });
        // Zero height with weight 1 lets the WebView fill whatever space the bar leaves.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(url);
    }
}
