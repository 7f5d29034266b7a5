package com.oblevel.sdk.news.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import com.oblevel.sdk.news.R

/** Pull to refresh, which can tell how many new items a refresh brought. */
class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.support.v4.widget.SwipeRefreshLayout(context, attrs) {

    /** With [showTip] a toast tells that [count] new items came, or that none did. */
    fun setRefreshState(refreshing: Boolean, showTip: Boolean, count: Int) {
        isRefreshing = refreshing
        if (showTip) {
            val tip = if (count > 0) resources.getString(R.string.oblevel_refresh_count, count)
            else resources.getString(R.string.oblevel_refresh_none)
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show()
        }
    }
}
