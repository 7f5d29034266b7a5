/*
 * Adjusts an Activity's or Window's status bar: its background color, its transparency, and
 * whether its text and icons draw dark or light. It also reads the bar's height and the night-mode
 * bit. The light/dark path starts at either setLightStatusBar overload. That overload asks
 * RomInfo.getRomType for a type code and hands the window to one of three private setters: two set
 * vendor flags through reflection, and the third sets standard systemUiVisibility flags. Each step
 * checks Build.VERSION.SDK_INT first, so calls on too old an API level change nothing, and no
 * state is kept between calls.
 */
package com.oblevel.sdk.news.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarUtil {
    /**
     * uiMode 的夜间位是否为 UI_MODE_NIGHT_NO
     */
    fun getDarkModeStatus(context: Context): Boolean {
        // Masks out only the night bits, so UI_MODE_NIGHT_YES and UI_MODE_NIGHT_UNDEFINED both
        // yield false.
        val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return mode == Configuration.UI_MODE_NIGHT_NO
    }

    //获取状态栏高度
    fun getStatusBarHeight(context: Context): Int {
        // Reads the status_bar_height resource id from the framework's internal dimen class by
        // reflection, then resolves it to pixels for this context's density; any failure (class or
        // field missing, parse error) is printed and 0 is returned.
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(obj).toString())
            return context.resources.getDimensionPixelSize(x)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * 透明栏
     */
    fun transparencyBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // On Lollipop and up the translucent flag is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, because statusBarColor only takes effect
            // when the window draws the bar background itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val decorView = window.decorView
            // Lays content out under the status bar so it shows through the transparent bar; this
            // assignment replaces any systemUiVisibility flags set before it.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = activity.window
            // KitKat has no statusBarColor, so the translucent flag is used instead; below KitKat
            // nothing changes.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    /**
     * 修改状态栏颜色
     * @param activity
     * @param colorId
     */
    fun setStatusBarColor(activity: Activity, colorId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            val resources = activity.resources
            // colorId is a color resource id, not an ARGB value; getColor resolves it without a
            // theme and throws Resources.NotFoundException for an unknown id. Below Lollipop the
            // call does nothing.
            window.statusBarColor = resources.getColor(colorId)
        }
    }

    /**
     * 设置状态栏字体图标颜色
     *
     * @param activity
     * @param isFullMode 是否为全面屏手机
     */
    fun setLightStatusBar(activity: Activity, dark: Boolean, isFullMode: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Type 1 goes to miuiSetStatusBarLightMode; type 2 uses setFlymeLightStatusBar only
            // when SDK_INT is exactly M, since the outer check already requires at least M, and
            // the standard flags otherwise; type 3 uses the standard flags; any other type leaves
            // the bar unchanged.
            when (RomInfo.getRomType()) {
                1 -> miuiSetStatusBarLightMode(activity, dark)
                2 -> {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        setFlymeLightStatusBar(activity, dark)
                    } else {
                        setAndroidNativeLightStatusBar(activity, dark, isFullMode)
                    }
                }

                3 ->
                    setAndroidNativeLightStatusBar(activity, dark, isFullMode)

                else -> {
                }
            }
        }
    }

    /**
     * Same dispatch for a bare Window, but the gate is KitKat instead of M, so type 2 on KitKat
     * through M goes to setFlymeLightStatusBar.
     */
    fun setLightStatusBar(window: Window, dark: Boolean, isFullMode: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            when (RomInfo.getRomType()) {
                1 -> miuiSetStatusBarLightMode(window, dark)
                2 -> {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        setFlymeLightStatusBar(window, dark)
                    } else {
                        setAndroidNativeLightStatusBar(window, dark, isFullMode)
                    }
                }

                3 -> setAndroidNativeLightStatusBar(window, dark, isFullMode)

                else -> {
                }
            }
        }
    }

    /**
     * @param activity
     * @param isDark 是否把状态栏字体及图标颜色设置为深色
     */
    private fun miuiSetStatusBarLightMode(activity: Any, isDark: Boolean) {
        // Accepts either an Activity or a Window; anything else leaves window null and the method
        // does nothing.
        val window = when (activity) {
            is Activity -> activity.window
            is Window -> activity
            else -> null
        }

        if (window != null) {
            val clazz = window.javaClass

            try {
                // Reads the vendor dark-mode bit from a static field and calls the window's
                // setExtraFlags(value, mask) by reflection. Passing the bit as both value and mask
                // sets it; passing 0 with the bit as mask clears it. Where these members are
                // absent, the lookup throws and the empty catch ignores it.
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE)
                if (isDark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)//清除黑色字体
                }
                // Before M only the extra flag is applied.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return
                }
                val isSystem = RomInfo.isNativeDarkModeSupported()
                //如果支持原生暗色模式
                if (isSystem) {
                    // When RomInfo reports native support, the standard flags are written too,
                    // with LIGHT_STATUS_BAR requesting dark icons; both branches replace the whole
                    // systemUiVisibility value.
                    if (isDark) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    else window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            } catch (e: Throwable) {
            }

        }
    }

    private fun setFlymeLightStatusBar(activity: Any, isDark: Boolean): Boolean {
        val window = when (activity) {
            is Activity -> activity.window
            is Window -> activity
            else -> null
        }

        if (window != null) {
            try {
                // The flag constant and the meizuFlags field are hidden members of
                // WindowManager.LayoutParams, so they are read by reflection with access forced
                // on.
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                // Example: value 0b0100 with bit 0b0001 becomes 0b0101 when dark and stays 0b0100
                // when light; other bits are untouched.
                if (isDark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Assigning the params back is what makes the window apply the changed flags. The
                // method returns true here, and false if a reflection step throws or no window was
                // resolved; setLightStatusBar ignores the result.
                window.attributes = lp
                return true
            } catch (e: Throwable) {
                return false
            }

        }
        return false
    }

    /**
     * 设置状态栏字体图标颜色(安卓原生模式)
     *
     * @param activity
     * @param isDark 是同深色样式
     * @param isFullMode 是否是全面屏手机
     */
    private fun setAndroidNativeLightStatusBar(activity: Any, isDark: Boolean, isFullMode: Boolean) {

        // Resolves the decor view the same way as the other setters and returns early for any
        // other argument.
        val decorView = when (activity) {
            is Activity -> activity.window.decorView
            is Window -> activity.decorView
            else -> null
        } ?: return

        val vis: Int
        // isDark picks LIGHT_STATUS_BAR (dark icons), and isFullMode adds LAYOUT_FULLSCREEN so
        // content extends under the bar. Example: isDark=false with isFullMode=false gives only
        // LAYOUT_STABLE, which clears an earlier LIGHT_STATUS_BAR and turns the icons light again.
        if (isDark) {
            if (isFullMode) {
                vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            if (isFullMode) {
                vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
        // The value overwrites rather than ORs, so flags set earlier on this view, such as the
        // fullscreen layout from transparencyBar, are dropped when isFullMode is false.
        decorView.systemUiVisibility = vis
    }
}
