/*
 * Holds the SDK's news configuration and turns a channel's ad settings into a slot layout for one
 * tab. createTabChannelConfig reads the shared config from the app view model and looks up the
 * channel by type. It asks findAdConfigs for the native, self and detail ad entries that match the
 * tab, then marks each ad location in a position list. Any failure on the way, such as an
 * out-of-range location, yields null.
 */
package com.oblevel.sdk.news.utils

import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse.AdConfig
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse.AdverConfig

data class SdkConfig(
  val configStatus: ConfigStatus = ConfigStatus.INIT,
  val bytedanceNewsConfig: BytedanceNewsConfig? = null,
  val baiduNewsConfig: BaiduNewsConfig? = null,
  val channelConfigMap: Map<String, ChannelConfig>? = null,
) {
  enum class ConfigStatus {
    INIT, SUCCESS, PROCESSING, FAILED,
  }

  data class BytedanceNewsConfig(
    val partner: String,
    val securityKey: String,
    var accessToken: String?,
  )

  data class BaiduNewsConfig(
    val appSid: String,
    val token: String?,
    val redirect: Boolean?,
  )

  data class AppChannelConfig(
    val channelConfigMap: Map<String, ChannelConfig>?,
  )

  data class ChannelConfig(
    val manual: Boolean = false,
    val list: List<TabBean>,
    val adConfigList: List<AdverConfig>,
    val version: Int,
  )

  data class TabChannelConfig(
    val perCount: Int,
    val nativeAdConfig: AdConfig?,
    val selfAdConfig: AdConfig?,
    val detailAdConfig: AdConfig?,
    val positionList: MutableList<Int>,
  )

  companion object {
    fun createTabChannelConfig(type: String, tabBean: TabBean): TabChannelConfig? {
      return try {
        // Null when the config is unset, the type has no channel entry, or no ad entry matches the
        // tab.
        SdkGlobals.getAppViewModel().sdkConfig.value?.channelConfigMap?.get(type)?.let { channelConfig ->
          findAdConfigs(channelConfig.adConfigList, tabBean)?.let { (nativeAdConfig, selfAdConfig, detailAdConfig) ->
            // Slot markers: 0 = news, 1 = self ad, 2 = native ad (locations are 1-based)
            val positions: MutableList<Int> = (0..tabBean.perCount).map { 0 }.toMutableList()
            // With perCount 5 the list holds six zeros; self location 3 and native location 6 give
            // [0,0,1,0,0,2]. A location of 0 or above perCount + 1 throws, and the catch turns
            // that into null.
            selfAdConfig?.location?.forEach {
              positions[it - 1] = 1
            }
            // Native markers are written second, so they win when both list the same location.
            nativeAdConfig?.location?.forEach {
              positions[it - 1] = 2
            }
            TabChannelConfig(
              tabBean.perCount,
              nativeAdConfig,
              selfAdConfig,
              detailAdConfig,
              positions
            )
          }
        }
      } catch (e: Throwable) {
        null
      }
    }

    fun findAdConfigs(
      adConfigList: List<AdverConfig>,
      tab: TabBean,
    ): Triple<AdConfig?, AdConfig?, AdConfig?>? {
      // Only the first entry is used whose source equals the tab's news source and whose news
      // type, or "news" when unset, prefixes the tab's channel type.
      adConfigList.firstOrNull { adConfig ->
        adConfig.source == tab.newsSource.value && tab.channelType.value.startsWith(
          adConfig.newsType ?: "news"
        )
      }?.list?.also { adConfigs ->
        if (adConfigs.isEmpty()) return null
        var nativeAdConfig: AdConfig? = null
        var selfAdConfig: AdConfig? = null
        var detailAdConfig: AdConfig? = null
        // When several entries share a role, the last one wins; other sources are skipped.
        adConfigs.forEach { adConfig ->
          when {
            adConfig.source == AdBean.AdSource.BYTEDANCE.value || adConfig.source == AdBean.AdSource.FENVEZO.value -> {
              nativeAdConfig = adConfig
            }

            adConfig.source == AdBean.AdSource.DETAIL.value -> {
              detailAdConfig = adConfig
            }

            adConfig.source == AdBean.AdSource.SELF.value -> {
              selfAdConfig = adConfig
            }

            else -> {
            }
          }
        }
        // This returns from findAdConfigs inside the also block, so the null below is reached only
        // when nothing matched or the list was null.
        return Triple(nativeAdConfig, selfAdConfig, detailAdConfig)
      }
      return null
    }
  }
}
