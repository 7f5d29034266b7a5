/*
 * Sets an Activity's status bar to the toolbar background color, then passes StatusBarUtil's
 * dark-mode status and isFullMode to setLightStatusBar.
 */
package com.ixvirex.mjpet.utils

import android.app.Activity
import com.ixvirex.mjpet.R
import com.oblevel.sdk.news.utils.StatusBarUtil

fun Activity.setStatusBarFollowNightMode(isFullMode: Boolean = true) {
    val isLight = StatusBarUtil.getDarkModeStatus(this)
    StatusBarUtil.setStatusBarColor(this, R.color.oblevel_toolbar_bg)
    // 状态栏文字颜色跟随状态栏颜色变化
    StatusBarUtil.setLightStatusBar(this, isLight, isFullMode)
}
