/*
 * Process-wide holder for SDK settings, host-supplied providers and shared networking objects. The
 * host must set applicationContext, appId and appViewModel, which are lateinit and throw
 * UninitializedPropertyAccessException if read first; the other fields default to null, false or
 * 0. Derived objects are built lazily on first use. These are the preferences from
 * applicationContext, one Gson reused by the Retrofit converter factory, and three OkHttp clients.
 * The clients share one logging interceptor and differ in connect timeout and in the extra header
 * interceptor.
 */
package com.oblevel.sdk.news.utils

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.GsonBuilder
import com.oblevel.sdk.news.provider.AnalyticsProvider
import com.oblevel.sdk.news.provider.ClickActionProvider
import com.oblevel.sdk.news.provider.LocationProvider
import com.oblevel.sdk.news.provider.OaidProvider
import com.oblevel.sdk.news.ui.share.ShareConfig
import com.oblevel.sdk.news.utils.gson.EmptyObjectAsNullTypeAdapterFactory
import com.oblevel.sdk.news.utils.gson.NullableTypeAdapterFactory
import com.oblevel.sdk.utils.LogUtil
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

@SuppressLint("StaticFieldLeak")
object SdkGlobals {
    /**
     * Returns the object itself, for callers that expect an instance getter.
     */
    val instance: SdkGlobals get() = this
    lateinit var applicationContext: Context
    lateinit var appId: String
    var clientIp: String? = null
    var isReview = false
    var apiKey: String? = null
    var oaidProvider: OaidProvider? = null
    var dpSecureKey: String? = null
    var oaid: String? = null
    var channel: String? = null
    var shareConfig: ShareConfig? = null
    var locationProvider: LocationProvider? = null
    var clickActionProvider: ClickActionProvider? = null
    var dpAppId: String? = null
    var dpAdOffset: Int = 0
    var dpPartner: String? = null
    var analyticsProvider: AnalyticsProvider? = null

    /**
     * Default lazy mode is synchronized as well; the first access needs applicationContext to be
     * set already.
     */
    val sharedPreferences by lazy {
        applicationContext.getSharedPreferences("oblevel_sdk", Context.MODE_PRIVATE)
    }

    /**
     * Gson consults later-registered factories first, so EmptyObjectAsNullTypeAdapterFactory is
     * checked before NullableTypeAdapterFactory.
     */
    val gson by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Date fields are parsed and written with the pattern yyyy-MM-dd HH:mm:ss.
        GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapterFactory(NullableTypeAdapterFactory())
            .registerTypeAdapterFactory(EmptyObjectAsNullTypeAdapterFactory())
            .create()
    }

    val gsonConverterFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        GsonConverterFactory.create(gson)
    }

    private val loggingInterceptor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        HttpLoggingInterceptor().apply {
            // The level is fixed when the interceptor is first built, so changing showDebugLog
            // later does not affect logging in these clients.
            level =
                if (LogUtil.showDebugLog) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
    }

    val okHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Only this client adds AddrHeaderInterceptor; its connect timeout is 10 s, against 1 s
        // and 3 s for the other two, and all three keep OkHttp's default read and write timeouts.
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AddrHeaderInterceptor())
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    val shortTimeoutClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(1, TimeUnit.SECONDS)
            .build()
    }

    val longTimeoutClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(3, TimeUnit.SECONDS)
            .build()
    }

    /**
     * CityLocator.postState reads this, so posting a location state before the host sets it
     * throws.
     */
    lateinit var appViewModel: SdkAppViewModel
}

// The getter forms that some callers use.
fun SdkGlobals.getAppId() = appId
fun SdkGlobals.getApplicationContext() = applicationContext
fun SdkGlobals.getAppViewModel() = appViewModel
