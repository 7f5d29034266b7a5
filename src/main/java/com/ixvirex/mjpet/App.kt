/*
 * Starts the news SDK when the process starts, reading every id and key from string resources. The
 * object that init returns takes the location and OAID providers. Then the share ids, the two
 * ByteDance setups and the fenvezo setup follow, before the config and location requests go out.
 */
package com.ixvirex.mjpet

import android.app.Application
import com.oblevel.sdk.location.AMapLocationProvider
import com.oblevel.sdk.msa.MsaOaidProvider
import com.oblevel.sdk.news.OblevelNewsSdk

/** Sets the SDKs going with the ids and keys of res/values/settings.xml. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        OblevelNewsSdk.init(this, getString(R.string.news_app_id), getString(R.string.news_api_key), getString(R.string.news_channel))
            .setLocationProvider(AMapLocationProvider(this))
            .setOaidProvider(MsaOaidProvider(this))
        // Without share ids the article's share uses the system's share sheet.
        val qqAppId = getString(R.string.qq_app_id)
        val wxAppId = getString(R.string.wx_app_id)
        // setShareAppId is called only when at least one of the two ids is non-blank; if both are
        // blank, it is never called.
        if (qqAppId.isNotBlank() || wxAppId.isNotBlank()) OblevelNewsSdk.setShareAppId(qqAppId, wxAppId)
        OblevelNewsSdk.initBytedanceDp(getString(R.string.dp_app_id), getString(R.string.dp_secure_key),
            getString(R.string.dp_partner), getString(R.string.dp_app_log_id))
        OblevelNewsSdk.initBytedanceAd(getString(R.string.tt_ad_app_id), getString(R.string.app_name))
        OblevelNewsSdk.initFenvezo(getString(R.string.fenvezo_app_id), getString(R.string.app_name))
        OblevelNewsSdk.requestSdkConfig()
        OblevelNewsSdk.requestLocation()
    }
}
