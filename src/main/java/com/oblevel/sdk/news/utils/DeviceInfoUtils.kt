/*
 * Reads device, network, SIM and app facts from Build and Android system services, reading them
 * afresh on each call except the OAID, which getOaid caches in SdkGlobals. Methods that take a
 * Context use it directly, while getImsi and getOperatorType rely on SdkGlobals.applicationContext
 * instead. A missing permission for IMEI or IMSI comes back as null rather than an exception, and
 * a missing Android ID comes back as an empty string.
 */
package com.oblevel.sdk.news.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import com.oblevel.sdk.news.provider.ResultCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * The device and app facts that the news requests carry. brand and manufacturer are fields, so
 * that getBrand() can stand beside them.
 */
@SuppressLint("MissingPermission", "HardwareIds")
object DeviceInfoUtils {
    @JvmField
    val brand: String = Build.BRAND
    @JvmField
    val manufacturer: String = Build.MANUFACTURER

    /**
     * Asks SdkGlobals.oaidProvider once for the OAID and keeps it in SdkGlobals.oaid, which the
     * requests read. A provider that answers nothing within two seconds gives null.
     */
    suspend fun getOaid(): String? {
        // A cached OAID returns at once, so the provider is only asked until a non-blank answer
        // has been stored.
        SdkGlobals.oaid?.let { return it }
        val provider = SdkGlobals.oaidProvider ?: return null
        // If no callback comes within 2000 ms, withTimeoutOrNull cancels the suspended wait and
        // yields null.
        val oaid = withTimeoutOrNull(2000) {
            suspendCancellableCoroutine<String?> { continuation ->
                provider.getOaid(object : ResultCallback {
                    override fun onResult(result: String?) {
                        // The isActive check keeps a late callback, after the timeout, or a second
                        // callback from resuming a continuation that is already finished; resuming
                        // twice would throw.
                        if (continuation.isActive) continuation.resume(result)
                    }
                })
            }
        }
        // A null or blank answer is not cached, so the next call asks the provider again, and this
        // call returns whatever was cached before, which may be null.
        if (!oaid.isNullOrBlank()) SdkGlobals.oaid = oaid
        return SdkGlobals.oaid
    }

    fun getBrand(): String = brand

    fun getModel(): String = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE

    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    fun getScreenWidthInPx(context: Context): Int = getDisplayMetrics(context).widthPixels

    /**
     * Pixels are divided by density and truncated: 1080 px at density 2.75 gives 392.7, so 392.
     */
    fun getScreenWidthInDp(context: Context): Int =
        getDisplayMetrics(context).let { (it.widthPixels / it.density).toInt() }

    private fun telephony(context: Context) =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /** Null where the phone-state permission is missing, as it is for apps on Android 10 on. */
    fun getImei(context: Context): String? = try {
        telephony(context).deviceId
    } catch (e: SecurityException) {
        null
    }

    fun getImsi(): String? = try {
        telephony(SdkGlobals.applicationContext).subscriberId
    } catch (e: SecurityException) {
        null
    }

    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** 0 none, 1 Wi-Fi, 3 2G, 4 3G, 5 4G, 6 5G, 7 another mobile network. */
    fun getNetWorkState(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // No active network, or one that is not yet connected, counts as 0.
        if (info == null || !info.isConnected) return 0
        if (info.type == ConnectivityManager.TYPE_WIFI) return 1
        // A network that is neither Wi-Fi nor mobile, such as Ethernet, also reports 0.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return 0
        // The mobile subtype is grouped by generation: for example, NETWORK_TYPE_HSPAP maps to 4,
        // and a subtype not listed, such as NETWORK_TYPE_UNKNOWN, falls through to 7.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> 3
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
            // IWLAN is counted together with LTE as 5.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> 5
            TelephonyManager.NETWORK_TYPE_NR -> 6
            else -> 7
        }
    }

    /** From the SIM's MCC and MNC: 1 China Mobile, 2 China Telecom, 3 China Unicom, 99 another, 0 none. */
    fun getOperatorType(): Int = when (telephony(SdkGlobals.applicationContext).simOperator.orEmpty()) {
        "" -> 0
        "46000", "46002", "46004", "46007", "46008" -> 1
        "46003", "46005", "46011" -> 2
        "46001", "46006", "46009" -> 3
        else -> 99
    }

    fun getPackageName(context: Context): String = context.packageName

    /**
     * Reads the int versionCode of the app's own package and widens it to Long.
     */
    fun getVersionCode(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()

    /**
     * A null versionName becomes an empty string.
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /**
     * A metered active network counts as expensive.
     */
    fun isConnectionExpensive(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).isActiveNetworkMetered
}
