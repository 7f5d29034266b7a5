/*
 * Adds or removes a dark stylesheet in a WebView page by running JavaScript. Turning dark mode on
 * appends a link element tagged with the class darkModeLink. Turning it off removes every element
 * with that class, so links added by repeated enables are all cleared at once. Both scripts return
 * '1', and DarkModeCallback turns that result into a Boolean for the caller.
 */
package com.oblevel.sdk.news.utils

import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebView

object DarkModeHelper {
    private fun getDarkModeJs(isDarkMode: Boolean): String {
        return if (isDarkMode) {
            "javascript:function loadStyle(){var link = document.createElement('link');link.type = 'text/css';link.rel = 'stylesheet';link.href = 'https://android_asset/dark.css';link.setAttribute('class', 'darkModeLink');var head = document.getElementsByTagName('head')[0];head.appendChild(link);return '1';}; loadStyle()"
        } else {
            "javascript:function removeStyle(){var darkModeLinks = document.querySelectorAll('.darkModeLink');if (darkModeLinks.length) {for (var i=darkModeLinks.length-1;i>=0;i--) {document.getElementsByTagName('head')[0].removeChild(darkModeLinks[i]);}}return '1';}; removeStyle()"
        }
    }

    fun applyDarkMode(
        webView: WebView,
        isDarkMode: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        // Blank pages are skipped entirely, and the callback is not invoked.
        if(webView.url?.contains("about:blank") == true){
            return
        }
        val js = getDarkModeJs(isDarkMode)
        // evaluateJavascript exists from KITKAT onward; older versions load the javascript: URL,
        // and callback is never invoked there.
        val canEvaluate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        webView.run {
            if (canEvaluate) {
                evaluateJavascript(js, DarkModeCallback(callback))
            } else {
                loadUrl(js)
            }
        }
    }

    private class DarkModeCallback(val callback: ((Boolean) -> Unit)?) :
        ValueCallback<String> {
        /**
         * A null value or any other result reports false.
         */
        override fun onReceiveValue(value: String?) {
            // The script's result comes back as JSON, so the string '1' arrives quoted.
            callback?.invoke(value == "\"1\"")
        }
    }
}
