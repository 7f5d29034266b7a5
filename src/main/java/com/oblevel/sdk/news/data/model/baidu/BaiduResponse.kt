/*
 * Holds a Baidu feed response and turns its ad and news entries into BaiduNewsBean objects for
 * display. A response carries a status, an optional list of ads and a list of items. Each item
 * keeps its payload as a JSON string, which is parsed with the shared Gson instance only when it
 * is converted. Ads and items both extend BaiduBaseBean, so the companion's toNewsBean can convert
 * a mixed list in one pass and drop any entry that converts to null.
 */
package com.oblevel.sdk.news.data.model.baidu

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.data.bean.BaiduNewsBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.gson.SourceTypeAdapter
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Ads may be absent (null), while items are always present; both lists are converted separately
 * through the companion's toNewsBean.
 */
data class BaiduResponse(
    val baseResponse: BaseResponse,
    val ads: List<Ad>?,
    val items: List<Item>,
) {
    /**
     * Status code and message of the response; code defaults to 0 when it is not passed to the
     * constructor.
     */
    data class BaseResponse(
        val code: Int = 0,
        val msg: String
    )

    /**
     * 通用广告数据
     * @property searchKey String
     * @property imageSrc String 预览图地址
     * @property title String 标题
     * @property appname String app名称
     * @property description String 描述
     * @property winNoticeUrl List<String>?
     * @property clickUrl String 跳转地址
     * @property size Ad.Size?
     * @property adStyleType Int?
     * @property trackingPlain TrackingPlain?
     */
    @Parcelize
    data class Ad(
        val searchKey: String,
        val imageSrc: String,
        val imageSrcList: List<String> = emptyList(),
        val title: String,
        val appname: String,
        val description: String,
        val winNoticeUrl: List<String>?,
        val clickUrl: String,
        val adId: String,
        val size: Size?,
        val adStyleType: Int?,
        val trackingPlain: TrackingPlain?
    ) : BaiduBaseBean(), Parcelable {
        /**
         * Nested parcelable so it travels with the Ad when the Ad is parcelled, because Parcelize
         * needs every property of Ad to be parcelable.
         */
        @SuppressLint("ParcelCreator")
        @Parcelize
        data class Size(
            val width: Int,
            val height: Int
        ) : Parcelable

        /**
         * Both tracking lists may be null independently; like Size, it is parcelable so that Ad
         * can be parcelled.
         */
        @SuppressLint("ParcelCreator")
        @Parcelize
        data class TrackingPlain(
            val adClickTrackingUrl: List<String>?,
            val adExposureTrackingUrl: List<String>?
        ) : Parcelable

        /**
         * Ads have no type field, so the layout is chosen from the channel the ad is shown in, and
         * the bean is always marked as an ad.
         */
        override fun toNewsBean(
            channelType: TabBean.ChannelType,
            newsTab: String,
            appsid: String
        ): BaiduNewsBean {
            val displayType = when (channelType) {
                TabBean.ChannelType.NEWS -> {
                    // Three or more images give the THREE layout, and coverUrls then uses the
                    // whole imageSrcList; otherwise the layout is SMALL with only imageSrc as
                    // cover, e.g. two list images still give listOf(imageSrc).
                    if (imageSrcList.size >= 3) BaseBean.DisplayType.THREE else BaseBean.DisplayType.SMALL
                }

                TabBean.ChannelType.VIDEO -> {
                    BaseBean.DisplayType.VIDEO
                }

                TabBean.ChannelType.SMALL_VIDEO -> {
                    BaseBean.DisplayType.SMALL_VIDEO
                }
                else -> BaseBean.DisplayType.NO
            }
            // Ads carry no dislike reasons, so their supportTags list is always empty.
            val tags = listOf<String>()
            // newsId keeps the full clickUrl, query included, and updateTime is the moment of
            // conversion, since ads carry no timestamp.
            return BaiduNewsBean(
                id = "baidu-$searchKey",
                title = title,
                content = description,
                source = appname,
                newsSource = NewsBean.NewsSource.BAIDU,
                displayType = displayType,
                channelType = channelType,
                newsTab = newsTab,
                supportTags = tags,
                detailUrl = clickUrl,
                coverUrls = if (imageSrcList.size >= 3) imageSrcList else listOf(imageSrc),
                updateTime = System.currentTimeMillis(),
                newsId = clickUrl,
                isAd = true,
                appsid = appsid,
                original = this
            )
        }
    }

    /**
     * 百度资讯数据
     * @property type String 类型 news,video,smallvideo
     * @property data String Data类的json
     */
    @Parcelize
    data class Item(
        val type: String,
        val data: String
    ) : BaiduBaseBean(), Parcelable {
        /**
         * @property id String 新闻id
         * @property title String 标题
         * @property images List<String>?
         * @property source String? 来源
         * @property thumbUrl 视频封面图url
         * @property updateTime Date? 更新时间
         * @property createTime Date? 创建时间
         * @property detailUrl String 文章新闻详情h5链接
         * @property clickDc String? 点击上报
         * @property showDc String? 展现上报
         * @property readDc String? 有效阅读上报
         * @property vbUrl 有效阅读上报
         * @property reportUrl 新闻反馈上报
         * @property verticalImage Item.Data.Image?
         * @property playCounts Int 视频：播放次数 单位为次
         * @property videoFormat 视频格式
         * @property dislikeReasons List<Data.DislikeReason>? 可选的不喜欢原因
         * @property brief String? 摘要
         * @property duration Int
         */
        @Parcelize
        data class Data(
            val id: String,
            val title: String,
            val images: List<String>? = emptyList(),
            @JsonAdapter(SourceTypeAdapter::class)
            val source: String?,
            val thumbUrl: String?,
            val updateTime: Date?,
            val detailUrl: String,
            val clickDc: String?,
            val createTime: Date?,
            val showDc: String?,
            val readDc: String?,
            val vbUrl: String?,
            val reportUrl: String?,
            val verticalImage: Image?,
            val playCounts: Int = 0,
            val videoFormat: String?,
            val dislikeReasons: List<DislikeReason>?,
            val brief: String?,
            val duration: Int
        ) : BaiduBaseBean(), Parcelable {
            /**
             * @property url String
             */
            @SuppressLint("ParcelCreator")
            @Parcelize
            data class Image(val url: String) : Parcelable

            /**
             * 可选的不喜欢原因
             * @property id String
             * @property reason String
             */
            @SuppressLint("ParcelCreator")
            @Parcelize
            data class DislikeReason(
                val id: String,
                val reason: String
            ) : Parcelable

            /**
             * Data itself converts to nothing: a bean is built only through Item.toNewsBean, which
             * parses Data and reads its fields. A Data passed straight to the companion therefore
             * adds no entry.
             */
            override fun toNewsBean(
                channelType: TabBean.ChannelType,
                newsTab: String,
                appsid: String
            ): BaiduNewsBean? {
                return null
            }
        }

        /**
         * Builds the bean from the parsed payload, choosing covers and layout from the item's type
         * string ("news", "video", "smallvideo").
         */
        override fun toNewsBean(
            channelType: TabBean.ChannelType,
            newsTab: String,
            appsid: String
        ): BaiduNewsBean? {
            // The parsed result shadows the data string; if Gson yields null, run below returns
            // null and the companion skips this item.
            val data = SdkGlobals.instance.gson.fromJson(data, Data::class.java)
            return data?.run {
                // Default covers are the payload's images; the video and smallvideo branches below
                // replace them.
                var coverUrl = data.images ?: emptyList()
                if (type == "smallvideo") {
                    // Small videos use only the vertical image, resized in its URL. With no
                    // vertical image, the covers become empty rather than falling back to images.
                    coverUrl = verticalImage?.url?.let {
                        // request a half-screen-wide 9:16 image
                        val width = DeviceInfoUtils.getScreenWidthInDp(SdkGlobals.instance.applicationContext) / 2
                        // Integer division truncates before scaling, e.g. a width of 187 gives 187
                        // / 9 = 20, and 20 * 16 = 320.
                        val height = width / 9 * 16
                        // Every "w_<n>,h_<n>" pair is rewritten, e.g. w_640,h_360 becomes
                        // w_187,h_320, and "https:" is prefixed, so the URL is expected to be
                        // protocol-relative.
                        listOf("https:" + it.replace("w_\\d+,h_\\d+".toRegex(), "w_$width,h_$height"))
                    } ?: emptyList()
                }
                if (type == "video") {
                    // Videos use only thumbUrl, also prefixed with "https:"; a missing thumbUrl
                    // leaves no cover.
                    coverUrl = thumbUrl?.let { listOf("https:$it") } ?: emptyList()
                }
                // Unknown type strings get DisplayType.NO, and their covers stay the payload's
                // images.
                val displayType = when (type) {
                    "news" -> {
                        if (coverUrl.size >= 3) BaseBean.DisplayType.THREE else BaseBean.DisplayType.SMALL
                    }
                    "video" -> {
                        // In a news channel a video is shown as a BIG card; in any other channel
                        // it uses the VIDEO layout.
                        if (channelType == TabBean.ChannelType.NEWS) BaseBean.DisplayType.BIG else BaseBean.DisplayType.VIDEO
                    }
                    "smallvideo" -> {
                        BaseBean.DisplayType.SMALL_VIDEO
                    }
                    else -> BaseBean.DisplayType.NO
                }
                // Unlike the ad path, newsId keeps only the part of detailUrl before the first
                // "?", e.g. "a/b?x=1" becomes "a/b". A missing source falls back to "百度", and a
                // missing updateTime to when this conversion ran.
                BaiduNewsBean(
                    id = "baidu-$id",
                    title = title,
                    content = brief,
                    source = source ?: "百度",
                    newsSource = NewsBean.NewsSource.BAIDU,
                    displayType = displayType,
                    channelType = channelType,
                    newsTab = newsTab,
                    supportTags = dislikeReasons?.map { it.reason } ?: emptyList(),
                    duration = duration,
                    playCount = playCounts,
                    detailUrl = detailUrl,
                    coverUrls = coverUrl,
                    updateTime = updateTime?.time ?: System.currentTimeMillis(),
                    newsId = detailUrl.split("?")[0],
                    isVideo = type == "video",
                    isAd = false,
                    appsid = appsid,
                    original = this
                )
            }
        }
    }

    companion object {
        /**
         * Accepts BaiduBaseBean so that ads and items can go through the same method; the input
         * order is kept in the result.
         */
        fun toNewsBean(items: List<BaiduBaseBean>?, channelType: TabBean.ChannelType, newsTab: String, appsid: String): List<BaiduNewsBean> {
            // A null list, such as absent ads, gives an empty result instead of failing.
            if (items == null) return emptyList()
            val list = mutableListOf<BaiduNewsBean>()
            for (item in items) {
                // Entries that convert to null, such as payloads Gson could not turn into an
                // object, are left out, so the result may be shorter than the input.
                item.toNewsBean(channelType, newsTab, appsid)?.let {
                    list.add(it)
                }
            }
            return list
        }
    }
}
