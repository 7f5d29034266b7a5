/*
 * Captures its creation time once; the fragment reads it for stay reporting.
 */
package com.oblevel.sdk.news.ui

import android.arch.lifecycle.ViewModel

class WebViewViewModel : ViewModel() {
    val startTime = System.currentTimeMillis()
}
