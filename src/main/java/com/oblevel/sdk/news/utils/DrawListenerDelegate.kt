/*
 * Wraps a Draw-feed listener from the Bytedance DP SDK and logs each callback through LogUtil
 * before passing the same arguments to the wrapped listener.
 */
package com.oblevel.sdk.news.utils

import com.bytedance.sdk.dp.IDPDrawListener
import com.oblevel.sdk.utils.LogUtil

/**
 * Each override logs its name, plus the position for page changes, and then delegates unchanged.
 */
class DrawListenerDelegate(
    private val listener: IDPDrawListener,
) : IDPDrawListener() {

    override fun onDPClose() {
        LogUtil.e("onDPClose")
        listener.onDPClose()
    }

    override fun onDPPageChange(position: Int) {
        LogUtil.e("onDPPageChange: $position")
        listener.onDPPageChange(position)
    }

    override fun onDPRefreshFinish() {
        LogUtil.e("onDPRefreshFinish")
        listener.onDPRefreshFinish()
    }

    override fun onDPVideoOver(map: Map<String, Any>) {
        LogUtil.e("onDPVideoOver")
        listener.onDPVideoOver(map)
    }

    override fun onDPVideoPlay(map: Map<String, Any>) {
        LogUtil.e("onDPVideoPlay")
        listener.onDPVideoPlay(map)
    }
}
