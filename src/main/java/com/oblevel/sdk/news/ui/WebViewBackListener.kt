/*
 * Closes a WebViewActivity on click, calling the fragment's stayReport before finish.
 */
package com.oblevel.sdk.news.ui

import android.view.View

class WebViewBackListener(val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.webViewFragment.stayReport()
        activity.finish()
    }
}
