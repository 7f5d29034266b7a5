/*
 * Handles toolbar menu clicks for a WebViewActivity by sharing its newsBean on the UI thread when
 * the share item is tapped.
 */
package com.oblevel.sdk.news.ui

import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.ui.share.ShareUtils
import com.oblevel.sdk.news.utils.SdkGlobals

class ShareMenuListener(val activity: WebViewActivity) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            activity.runOnUiThread {
                // Without a custom share handler the system share is used
                if (SdkGlobals.shareConfig == null) {
                    ShareUtils.shareUrl(activity, activity.newsBean)
                } else activity.shareDialog.show(activity.newsBean)
            }
        }
        // Every menu click is reported as handled, including clicks on items other than share.
        return true
    }
}
