/*
 * Loads the SDK configuration by merging the remote news config with the channel config saved on
 * the device, and posts each status to the app view model's sdkConfig LiveData. PROCESSING is
 * posted first. It is followed by SUCCESS with the built config, or by FAILED when there is no
 * response, the code is non-zero, or an error occurs. After a SUCCESS is posted, the merged
 * channel map is written back through ConfigStore, and that saved JSON becomes the local config
 * for the next load.
 */
package com.oblevel.sdk.news.utils

import com.oblevel.sdk.news.data.NewsRepository
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.utils.LogUtil

class ChannelConfigLoader {

    suspend fun load() {
        // postValue delivers asynchronously, so observers can miss this status if a later post
        // replaces it before delivery.
        SdkGlobals.appViewModel.sdkConfig.postValue(SdkConfig(SdkConfig.ConfigStatus.PROCESSING))

        var response: OblevelNewsConfigResponse? = null
        // Any fetch error is swallowed and leaves response null, which leads to FAILED.
        try {
            response = NewsRepository.reporter.fetchNewsConfig()
        } catch (e: Throwable) {
        }

        var localAppChannelConfig: SdkConfig.AppChannelConfig? = null
        // If the stored JSON is missing or unparsable, this stays null and every tab is treated as
        // non-manual.
        try {
            localAppChannelConfig = SdkGlobals.gson.fromJson(
                ConfigStore.loadConfig(SdkGlobals.applicationContext),
                SdkConfig.AppChannelConfig::class.java
            )
        } catch (e: Throwable) {
        }

        LogUtil.i("response:${response}")
        LogUtil.i("localAppChannelConfig:${localAppChannelConfig}")

        // LinkedHashMap keeps the tabs in the server's order.
        val appChannelConfig = LinkedHashMap<String, SdkConfig.ChannelConfig>()
        try {
            if (response != null && response.code == 0) {
                for (tabItem in response.tabList) {
                    var tabList = OblevelNewsConfigResponse.toTabBeanList(tabItem.list)

                    // 判断渠道是否是手动配置
                    val localChannelConfig = localAppChannelConfig?.channelConfigMap?.get(tabItem.tabType)
                    // A manual local list is merged only when the server version is at least the
                    // local one. For example, local v3 with server v3 merges, while server v2 uses
                    // the server list alone but still keeps manual = true.
                    if (tabItem.version >= (localChannelConfig?.version ?: 0) && localChannelConfig?.manual == true) {
                        tabList = with(ConfigStore) { localChannelConfig.list unionList tabList }
                    } else if (tabList == null) {
                        tabList = emptyList()
                    }

                    appChannelConfig[tabItem.tabType] = SdkConfig.ChannelConfig(
                        localChannelConfig?.manual == true,
                        tabList,
                        tabItem.adver ?: emptyList(),
                        tabItem.version
                    )
                }

                var bytedanceNewsConfig: SdkConfig.BytedanceNewsConfig? = null
                var baiduNewsConfig: SdkConfig.BaiduNewsConfig? = null
                val accessToken = SdkGlobals.sharedPreferences.getString("bytedance_access_token", null)
                // If two entries share a source, the later one overwrites the earlier. Entries
                // with no appid or no secret are skipped.
                response.sourceKey.forEach { src ->
                    if (src.type == "news") {
                        when (src.source) {
                            "baidu" -> {
                                if (src.config.appid != null && src.config.secret != null) {
                                    baiduNewsConfig = SdkConfig.BaiduNewsConfig(src.config.appid, src.config.secret, src.redirect)
                                }
                            }

                            "toutiao" -> {
                                if (src.config.appid != null && src.config.secret != null) {
                                    bytedanceNewsConfig = SdkConfig.BytedanceNewsConfig(src.config.appid, src.config.secret, accessToken)
                                }
                            }
                        }
                    }
                }

                val sdkConfig = SdkConfig(SdkConfig.ConfigStatus.SUCCESS, bytedanceNewsConfig, baiduNewsConfig, appChannelConfig)

                // SUCCESS is posted before saving, so a save error reaches the catch below and
                // FAILED follows it.
                SdkGlobals.appViewModel.sdkConfig.postValue(sdkConfig)

                // 保存渠道列表数据
                ConfigStore.saveConfig(SdkGlobals.applicationContext, SdkGlobals.gson.toJson(SdkConfig.AppChannelConfig(appChannelConfig)))
            } else {
                SdkGlobals.appViewModel.sdkConfig.postValue(SdkConfig(SdkConfig.ConfigStatus.FAILED))
            }
        } catch (e: Throwable) {
            SdkGlobals.appViewModel.sdkConfig.postValue(SdkConfig(SdkConfig.ConfigStatus.FAILED))
        }
    }
}
