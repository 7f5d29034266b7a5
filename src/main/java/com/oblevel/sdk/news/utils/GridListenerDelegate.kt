/*
 * Wraps a grid listener, logging item clicks and refresh completion through LogUtil before passing
 * each call unchanged to the wrapped listener.
 */
package com.oblevel.sdk.news.utils

import com.bytedance.sdk.dp.IDPGridListener
import com.oblevel.sdk.utils.LogUtil

class GridListenerDelegate(
    private val listener: IDPGridListener
) : IDPGridListener() {

    override fun onDPGridItemClick(map: Map<String, Any>) {
        LogUtil.e("onDPGridItemClick")
        listener.onDPGridItemClick(map)
    }

    override fun onDPRefreshFinish() {
        LogUtil.e("onDPRefreshFinish")
        listener.onDPRefreshFinish()
    }
}
