/*
 * Reloads the given web view on click; a null view does nothing.
 */
package com.oblevel.sdk.news.ui

import android.view.View
import android.webkit.WebView

class ReloadListener(private val webView: WebView?) : View.OnClickListener {
    override fun onClick(v: View?) {
        webView?.reload()
    }
}
