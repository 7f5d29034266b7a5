/*
 * Builds the signed request body for a content-feed API. generateRequest reads device, screen,
 * network and carrier details through DeviceInfoUtils and SdkGlobals, then wraps them with paging
 * and category parameters in Data. It signs the result from the seconds timestamp, the token and
 * the Gson JSON of Data, so each request carries both the data and a value derived from it. The
 * nested data classes mirror the JSON shape, and the three number-backed enums are written through
 * a Gson adapter. The custom channel constants decide whether a channel becomes a category ID or
 * an empty list.
 */
package com.oblevel.sdk.news.data.model.baidu

import android.util.DisplayMetrics

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.ui.share.digest
import com.oblevel.sdk.news.ui.share.hash
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getApplicationContext
import com.oblevel.sdk.news.utils.gson.EnumByNumberValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue

@Keep
internal data class BaiduRequest(
  val signature: String = "",
  val timestamp: Long = 0,
  val token: String,
  val data: Data,
  val appsid: String,
) {
  /**
   * Data is the exact object passed to Gson for signing in generateRequest, so adding or renaming
   * any field here changes the signed JSON.
   */
  @Keep
  data class Data(
    val device: Device,
    val network: Network,
    val gps: Gps?,
    val contentParams: ContentParams,
  ) {
    @Keep
    data class Device(
      /**
       * 终端设备类型，默认取 2
       */
      val deviceType: Int = 2,

      /**
       * 操作系统类型，默认取 1
       */
      val osType: Int = 1,

      /**
       * 操作系统版本号（Major），如"8"，"5"等
       */
      val osVersion: String,

      /**
       * 设备厂商信息，如 Apple、nokia.
       */
      val vendor: String?,

      /**
       * 设备型号信息，如 iphone5，nokia2680
       */
      val model: String?,

      /**
       * 屏幕分辨率
       */
      val screenSize: ScreenSize?,

      /**
       * 设备唯一标识信息
       */
      val udid: Udid,
    ) {
      /**
       * 屏幕分辨率
       */
      @Keep
      data class ScreenSize(
        /**
         * 宽度, 单位彷素
         */
        val width: Int,

        /**
         * 高度, 单位彷素
         */
        val height: Int,
      )

      /**
       * generateRequest always passes imei and oaid as null, so only the digested forms and
       * androidId can carry a value.
       */
      @Keep
      data class Udid(
        /**
         * 设备的明文 IMEI
         */
        val imei: String? = null,

        /**
         * Android 下的设备的 MD5 格式的 IMEI 号
         */
        val imeiMd5: String?,

        /**
         * Android 下的设备唯一标识
         */
        val androidId: String?,

        /**
         * Android OAID
         */
        val oaid: String? = null,

        /**
         * Android OAID_MD5
         */
        val oaidMd5: String? = null,
      )
    }

    /**
     * 网络类型
     */
    @Keep
    data class Network(
      val ipv4: String? = null,

      /**
       * 联网方式
       */
      val connectionType: ConnectionType,

      /**
       * 运营商类型
       */
      val operatorType: OperatorType,
    )

    @Keep
    data class Gps(
      /**
       * gps类型
       */
      val coordinateType: Int?,

      /**
       * 经度
       */
      val longitude: Double?,

      /**
       * 纬度
       */
      val latitude: Double?,

      /**
       * 时间戳
       */
      val timestamp: Int?,
    )

    /**
     * generateRequest fills pageSize from its newsCount argument, and catIds is empty whenever the
     * channel is one of the custom channels.
     */
    @Keep
    data class ContentParams(
      /**
       * 当前要求的页面号，默认取 1。
       */
      val pageIndex: Int = 1,

      /**
       * 返回内容的数量，默认取 10。
       */
      val pageSize: Int = 10,

      /**
       * 需要返回的广告数量，默认取 0。
       */
      val adCount: Int = 0,

      /**
       * 请求百青藤栏目ID。
       */
      val catIds: List<Int>,

      /**
       * 内容类型：0-图文信息流，2-视频信息流，6-小视频信息流，默认取 0。
       */
      val contentType: ContentType = ContentType.NEWS,

      /**
       * 图文信息流配图数量，默认取 1。
       */
      val miniPicCount: Int = 1,

      /**
       * 页面场景，默认取 0。
       */
      val listScene: Int = 0,

      /**
       * 搜索关键词。
       */
      val keywords: List<String>?,

      /**
       * 设备所在的城市信息，如北京，上海等，可为空。
       */
      val city: String?,
    )
  }

  /**
   * Each constant is identified by its value, not its ordinal: VIDEO is 2 and SMALL_VIDEO is 6,
   * matching the numbers listed in the contentType field comment.
   */
  @JsonAdapter(EnumByNumberValueAdapter::class)
  enum class ContentType(override val value: Int) : HasValue<Int> {
    /**
     * 图文信息流
     */
    NEWS(0),

    /**
     * 视频信息流
     */
    VIDEO(2),

    /**
     * 小视频信息流
     */
    SMALL_VIDEO(6),
    ;
  }

  /**
   * 联网方式
   */
  @JsonAdapter(EnumByNumberValueAdapter::class)
  enum class ConnectionType(override val value: Int) : HasValue<Int> {
    CONNECTION_UNKNOWN(0),
    CELL_UNKNOWN(1),
    CELL_2G(2),
    CELL_3G(3),
    CELL_4G(4),
    CELL_5G(5),
    /**
     * getAccessType never returns ETHERNET or NEW_TYPE; it produces only WIFI, the cellular
     * constants and CONNECTION_UNKNOWN.
     */
    WIFI(100),
    ETHERNET(101),
    NEW_TYPE(999),
    ;
  }

  /**
   * 运营商类型
   */
  @JsonAdapter(EnumByNumberValueAdapter::class)
  enum class OperatorType(override val value: Int) : HasValue<Int> {
    UNKNOWN_OPERATOR(0),
    CHINA_MOBILE(1),
    CHINA_TELECOM(2),
    CHINA_UNICOM(3),
    OTHER_OPERATOR(99),
    ;
  }

  companion object {
    /**
     * Each call reads the current device, network and clock state, so repeated calls with the same
     * arguments can still give different timestamps and signatures.
     */
    fun generateRequest(
      token: String,
      appsid: String,
      channel: String,
      contentType: BaiduRequest.ContentType,
      city: String?,
      pageIndex: Int,
      newsCount: Int,
      adCount: Int
    ): BaiduRequest {
      val displayMetrics = DeviceInfoUtils.getDisplayMetrics(SdkGlobals.instance.getApplicationContext())
      // A custom channel such as "6666" sends an empty catIds list. Any other channel must be a
      // decimal integer string: "1022" becomes listOf(1022), while a non-numeric channel makes
      // toInt throw NumberFormatException.
      val list = if (BAIDU_CUSTOM_CHANNELS.contains(channel)) listOf() else listOf(channel.toInt())
      // The udid block hashes identifiers rather than sending them in plain form. imeiMd5 falls
      // back to the MD5 of the OAID when no IMEI is available, and it is null if both are null. A
      // channel of "6666" sets listScene to 6.
      val data = Data(
          device = Data.Device(
            /*
             * 操作系统版本号（Major），如"8"，"5"等
             */
            osVersion = getMajorOsVersion(),

            /*
             * 设备厂商信息，如 Apple、nokia.
             */
            vendor = DeviceInfoUtils.getBrand(),

            /*
             * 设备型号信息，如 iphone5，nokia2680
             */
            model = DeviceInfoUtils.getModel(),

            /*
             * 屏幕分辨率
             */
            screenSize = Data.Device.ScreenSize(
              width = displayMetrics.widthPixels,
              height = displayMetrics.heightPixels
            ),

            udid = Data.Device.Udid(
              oaid = null,
              oaidMd5 = SdkGlobals.instance.oaid?.let { digest(it, "MD5") },
              imei = null,
              imeiMd5 = (DeviceInfoUtils.getImei(SdkGlobals.instance.getApplicationContext()) ?: SdkGlobals.instance.oaid)?.let { digest(it, "MD5") },
              androidId = DeviceInfoUtils.getAndroidId(SdkGlobals.instance.getApplicationContext()),
      )),

          network = Data.Network(
              ipv4 = SdkGlobals.instance.clientIp,
              connectionType = getAccessType(),//联网方式
              operatorType = getOperatorType(),//运营商枚举
            ),
          gps = null,

          contentParams = Data.ContentParams(
            city = city,//城市
            catIds = list,
            contentType = contentType,
            pageIndex = pageIndex,
            pageSize = newsCount,
            adCount = adCount,
            miniPicCount = 1,
            keywords = null,
            /*
             * 页面场景
             */
            listScene = if (channel == BAIDU_CUSTOM_CHANNEL_LOCAL) 6 else 0
          )
      )

      // The timestamp is in seconds, not milliseconds: 1700000123456 ms becomes 1700000123.
      val timestamp = System.currentTimeMillis() / 1000
      // Only Data is serialized here, not the outer request, so token, appsid and signature lie
      // outside the signed JSON.
      val jsonString = SdkGlobals.instance.gson.toJson(data)
      // The signed string joins timestamp, token and JSON in that order with no separators. The
      // same timestamp is then stored in the request, so both must come from the single reading
      // above.
      val signature = hash("${timestamp}${token}${jsonString}")

      return BaiduRequest(
          token = token,
          data = data,
          appsid = appsid,
          signature = signature,
          timestamp = timestamp,
        )
    }

    // 系统主版本号，如"8"
    internal fun getMajorOsVersion(): String {
      val osVersion = DeviceInfoUtils.getOsVersion()
      // Keeps the part before the first dot: "13.1.2" gives "13", while "8" or an empty version is
      // returned unchanged.
      return if (osVersion.contains(".")) {
        return osVersion.split(".")[0]
      } else osVersion
    }

    // 联网方式
    internal fun getAccessType(): ConnectionType {
      // Maps the integer codes from getNetWorkState onto ConnectionType. 1 is WIFI, 3 through 6
      // are 2G to 5G, and 7 is an unspecified cellular link; any other code, including 0 or 2,
      // falls to CONNECTION_UNKNOWN.
      return when (DeviceInfoUtils.getNetWorkState(SdkGlobals.instance.getApplicationContext())) {
        3 -> ConnectionType.CELL_2G
        4 -> ConnectionType.CELL_3G
        5 -> ConnectionType.CELL_4G
        6 -> ConnectionType.CELL_5G
        1 -> ConnectionType.WIFI
        7 -> ConnectionType.CELL_UNKNOWN
        else -> ConnectionType.CONNECTION_UNKNOWN
      }
    }

    // 运营商类型
    internal fun getOperatorType(): OperatorType {
      // Carrier codes 1, 2, 3 and 99 map to constants with the same numbers, and any other code
      // becomes UNKNOWN_OPERATOR, whose value is 0.
      return when (DeviceInfoUtils.getOperatorType()) {
        1 -> OperatorType.CHINA_MOBILE
        2 -> OperatorType.CHINA_TELECOM
        3 -> OperatorType.CHINA_UNICOM
        99 -> OperatorType.OTHER_OPERATOR
        else -> OperatorType.UNKNOWN_OPERATOR
      }
    }
  }
}

const val BAIDU_CUSTOM_CHANNEL_UNIVERSAL = "0000"
const val BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO = "1111"
const val BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO_TAB = "2222"
const val BAIDU_CUSTOM_CHANNEL_LOCAL = "6666"
const val BAIDU_CUSTOM_CHANNEL_VIDEO = "8888"
/**
 * generateRequest checks membership here by exact string equality, and of these channels only
 * BAIDU_CUSTOM_CHANNEL_LOCAL also changes listScene.
 */
val BAIDU_CUSTOM_CHANNELS = listOf(
    BAIDU_CUSTOM_CHANNEL_UNIVERSAL,
    BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO,
    BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO_TAB,
    BAIDU_CUSTOM_CHANNEL_LOCAL,
    BAIDU_CUSTOM_CHANNEL_VIDEO
)
