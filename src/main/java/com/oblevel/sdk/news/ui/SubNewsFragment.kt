/*
 * Base type for pager pages; NewsFragment calls these hooks on the current page, and the defaults
 * report no tab, at top, and do nothing.
 */
package com.oblevel.sdk.news.ui

import android.support.v4.app.Fragment
import com.oblevel.sdk.news.data.bean.TabBean

open class SubNewsFragment : Fragment() {

    open fun getTab(): TabBean? {
        return null
    }

    open fun isAtTop(): Boolean {
        return true
    }

    open fun scrollTo(smooth: Boolean) {

    }

    open fun refresh() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs release on every view teardown, so subclasses free view-bound resources there.
        release()
    }

    open fun release() {

    }
}
