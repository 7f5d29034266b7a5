/*
 * Exposes the SDK's setup API as static companion functions that write configuration into
 * SdkGlobals and start the third-party SDKs. initBytedanceDp sets up AppLog, stores the DP
 * credentials and starts DPSdk, with dpInitStateLiveData tracking progress. initBytedanceInternal
 * reuses those stored credentials to try again after a failure. The setters record providers and
 * flags in SdkGlobals, and several return Companion so Java callers can chain them.
 */
package com.oblevel.sdk.news

import android.app.Application
import com.fenvezo.polyunion.view.AdView
import com.fenvezo.polyunion.view.InitSDKConfig
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPSdkConfig
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.oblevel.sdk.news.provider.AnalyticsProvider
import com.oblevel.sdk.news.provider.ClickActionProvider
import com.oblevel.sdk.news.provider.LocationProvider
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.provider.OaidProvider
import com.oblevel.sdk.news.ui.city.LocationBean
import com.oblevel.sdk.news.ui.share.ShareConfig
import com.oblevel.sdk.news.utils.CityLocator
import com.oblevel.sdk.news.utils.ChannelConfigLoader
import com.oblevel.sdk.news.utils.SdkAppViewModel
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OblevelNewsSdk {
    companion object {
        /**
         * 初始化 SDK
         *
         * @param channel 渠道（可选）
         * */
        @JvmStatic
        @JvmOverloads
        fun init(application: Application, appId: String, apiKey: String, channel: String? = null): Companion {
            // initBytedanceDp, initBytedanceAd, initFenvezo and initBytedanceInternal read
            // applicationContext and appViewModel set here, so init must run first.
            SdkGlobals.applicationContext = application.applicationContext
            // Each init call builds a fresh SdkAppViewModel and replaces the one held in
            // SdkGlobals.
            SdkGlobals.appViewModel = SdkAppViewModel(application)
            SdkGlobals.appId = appId
            SdkGlobals.apiKey = apiKey
            SdkGlobals.channel = channel
            // Seeds the location with a null city and INIT status; postValue applies it later on
            // the main thread, so observers may see it after init returns.
            SdkGlobals.appViewModel.locationLiveData.postValue(
                LocationBean(
                    null, LocationStatus.INIT
                )
            )
            CityLocator.publishSelectedCity()
            // Returning the companion lets the provider setters, which also return Companion, be
            // chained after init.
            return this
        }

        /**
         * 请求定位
         * */
        @JvmStatic
        fun requestLocation() {
            // 定位
            CityLocator.requestCity(false)
        }

        /**
         * 请求SDK配置
         * */
        @JvmStatic
        fun requestSdkConfig() {
            // ChannelConfigLoader loads on the IO dispatcher, off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                // GlobalScope ties the coroutine to no lifecycle, so the load keeps running after
                // the caller is gone.
                ChannelConfigLoader().load()
            }
        }

        /**
         * 头条 SDK
         * @param appId 应用 id
         * @param secureKey 安全 key
         * @param partner 合作方
         * @param appLogId AppLog id
         * */
        @JvmStatic
        fun initBytedanceDp(appId: String, secureKey: String, partner: String, appLogId: String) {
            // 开启应用log调试模式
            AppLog.setEnableLog(true)
            val initConfig = InitConfig(appId, appLogId)
            initConfig.setUriConfig(0)
            //关闭ab功能
            initConfig.setAbEnable(false)
            //开启自动启动功能
            initConfig.setAutoStart(true)
            // AppLog is set up here because the DP config below passes needInitAppLog(false),
            // leaving AppLog to this code.
            AppLog.init(SdkGlobals.applicationContext, initConfig)

            // The credentials are stored before the state check, so initBytedanceInternal can
            // retry with them even when this call skips DPSdk.init.
            SdkGlobals.dpPartner = partner
            SdkGlobals.dpSecureKey = secureKey
            SdkGlobals.dpAppId = appId
            // dpInitStateLiveData is 2 while init runs, then 1 on success or 0 on failure. Init
            // is skipped when it is 1 or 2. A failure or no value yet allows another attempt.
            if (SdkGlobals.appViewModel.dpInitStateLiveData.value != 1 && SdkGlobals.appViewModel.dpInitStateLiveData.value != 2) {
                // Marks init as running before DPSdk.init starts; DpInitListener later replaces
                // this value with the result.
                SdkGlobals.appViewModel.dpInitStateLiveData.postValue(2)
                val config = DPSdkConfig.Builder()
                        .debug(false)
                        .needInitAppLog(false)//头条SDK是否自己初始化，true表示SDK内自己初始化，false为不初始化
                        .partner(partner)
                        .secureKey(secureKey)
                        .appId(appId)
                        .initListener(DpInitListener)
                        .build()
                DPSdk.init(SdkGlobals.applicationContext, config)
            }
        }

        /**
         * 头条广告
         * @param appId 应用 id
         * @param appName 应用名称
         * */
        @JvmStatic
        fun initBytedanceAd(appId: String, appName: String) {
            // Unlike the DP init, this has no state guard, so every call runs TTAdSdk.init again.
            TTAdSdk.init(
                SdkGlobals.applicationContext,
                TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false)
                    .appName(appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(false)
                    .directDownloadNetworkType(4)
                    .supportMultiProcess(false)
                    .build()
            )
        }

        /**
         * Fenvezo 广告
         * */
        @JvmStatic
        fun initFenvezo(appId: String, ttAdAppName: String) {
            val config = InitSDKConfig.Builder()
                .AppId(appId)
                .TTAppName(ttAdAppName)
                .TTAdLoadingPageTheme(0)
                .ShowSGNotifyDownLoadStatus(true)
                .build()
            // Like initBytedanceAd, this reads applicationContext from SdkGlobals and runs again
            // on every call.
            AdView.initSDK(SdkGlobals.applicationContext, config)
        }


        /**
         * Retries DP init with the credentials initBytedanceDp stored. It does nothing while init
         * is running or already succeeded, or when any of the three stored values is still null.
         * Being internal, it can only be called from within this module.
         */
        internal fun initBytedanceInternal() {
            if (SdkGlobals.appViewModel.dpInitStateLiveData.value != 1 && SdkGlobals.appViewModel.dpInitStateLiveData.value != 2) {
                if (SdkGlobals.dpPartner != null && SdkGlobals.dpSecureKey != null && SdkGlobals.dpAppId != null) {
                    SdkGlobals.appViewModel.dpInitStateLiveData.postValue(2)
                    val config = DPSdkConfig.Builder()
                            .debug(false)
                            .needInitAppLog(false)
                            .partner(SdkGlobals.dpPartner)
                            .secureKey(SdkGlobals.dpSecureKey)
                            .appId(SdkGlobals.dpAppId)
                            .initListener(DpRetryInitListener)
                            .build()
                    // AppLog is not set up here, because initBytedanceDp calls AppLog.init before
                    // it stores the credentials this path needs.
                    DPSdk.init(SdkGlobals.applicationContext, config)
                }
            }
        }


        /**
         * As an object, the same listener instance serves every first-init attempt; postValue lets
         * it report from whatever thread the SDK calls back on.
         */
        private object DpInitListener : DPSdkConfig.InitListener {
            override fun onInitComplete(isSuccess: Boolean) {
                SdkGlobals.appViewModel.dpInitStateLiveData.postValue(if (isSuccess) 1 else 0)
            }
        }

        /**
         * Posts the same states as DpInitListener, but it is the listener that
         * initBytedanceInternal uses.
         */
        private object DpRetryInitListener : DPSdkConfig.InitListener {
            override fun onInitComplete(isSuccess: Boolean) {
                SdkGlobals.appViewModel.dpInitStateLiveData.postValue(if (isSuccess) 1 else 0)
            }
        }


        /**
         * 设置埋点 Provider
         * */
        @JvmStatic
        fun setAnalyticsProvider(analyticsProvider: AnalyticsProvider): Companion {
            // A later call replaces the stored provider.
            SdkGlobals.analyticsProvider = analyticsProvider
            return this
        }

        /**
         * 设置点击Provider
         * */
        @JvmStatic
        fun setClickActionProvider(clickActionProvider: ClickActionProvider): Companion {
            SdkGlobals.clickActionProvider = clickActionProvider
            return this
        }


        /**
         * 设置定位 Provider
         * */
        @JvmStatic
        fun setLocationProvider(locationProvider: LocationProvider): Companion {
            SdkGlobals.locationProvider = locationProvider
            return this
        }

        /**
         * 设置Oaid Provider
         * */
        @JvmStatic
        fun setOaidProvider(oaidProvider: OaidProvider): Companion {
            SdkGlobals.oaidProvider = oaidProvider
            return this
        }

        /**
         * 设置是否是过审模式
         * */
        @JvmStatic
        fun setIsReview(isReview: Boolean) {
            // This setter, showDebugLog and setBytedanceDpAdOffset return Unit, so they end a
            // chain instead of continuing it.
            SdkGlobals.isReview = isReview
        }


        /**
         * 显示正式环境调试日志
         * */
        @JvmStatic
        fun showDebugLog(showDebugLog: Boolean) {
            // Writes to LogUtil and not to SdkGlobals, so it does not depend on init having run.
            LogUtil.showDebugLog = showDebugLog
        }
        /**
         * 配置分享appId
         * */
        @JvmStatic
        fun setShareAppId(qqAppId: String?, wxAppId: String?): Companion {
            // Both ids are replaced together, so setting one also overwrites the other with
            // whatever is passed, including null.
            SdkGlobals.shareConfig = ShareConfig(qqAppId, wxAppId)
            return this
        }

        /**
         * 设置广告偏移
         * @param offset 偏移量
         * */
        @JvmStatic
        fun setBytedanceDpAdOffset(offset: Int) {
            SdkGlobals.dpAdOffset = offset
        }
    }
}
