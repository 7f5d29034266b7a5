package com.oblevel.sdk.news.utils

import android.os.Build

/**
 * Which ROM the device runs, for StatusBarUtil's light status bar.
 */
object RomInfo {

    /** 1 = MIUI, 2 = Flyme, 3 = any other ROM. */
    fun getRomType(): Int = when {
        Build.MANUFACTURER.equals("Xiaomi", true) -> 1
        Build.DISPLAY.contains("Flyme", true) -> 2
        else -> 3
    }

    /** MIUI takes the platform's light status bar flag from MIUI 9 ("V9") on. */
    fun isNativeDarkModeSupported(): Boolean {
        val name = try {
            Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                .invoke(null, "ro.miui.ui.version.name") as String
        } catch (e: Exception) {
            ""
        }
        return (name.removePrefix("V").toIntOrNull() ?: 0) >= 9
    }
}
