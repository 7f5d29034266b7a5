/*
 * Holds one news or ad entry with its text, media, engagement counts, dislike words and ad report
 * URLs. It converts itself into a BytedanceNewsBean for display and implements Parcelable by hand
 * so it can travel in a Parcel. writeToParcel and CREATOR.createFromParcel must read and write the
 * same fields in the same order and types. The nested CoverImage, Url and FilterWord types follow
 * the same pattern, and the parent writes them inline. Nullable scalars and lists carry an Int
 * presence flag (1 or 0) ahead of their value.
 */
package com.oblevel.sdk.news.data.model.bytedance

import android.os.Parcel
import android.os.Parcelable
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceNewsBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * category is the only var here, so it is the one field toNewsBean changes. Every other field is
 * fixed once the item is built.
 */
data class BytedanceItem(
    /** 内容ID */
    val group_id: Long,
    /** 内容ID */
    val item_id: Long?,
    /** 视频ID */
    val video_id: String?,
    /** 消息来源的tag值 */
    val tag: String,
    /** 标题 */
    val title: String,
    /** 来源 */
    val source: String,
    /** 外链URL */
    val article_url: String,
    /** 发布时间 */
    val publish_time: Long,
    /** 用户看到内容的时间 */
    val behot_time: Long,
    /** 文章摘要 */
    val abstract: String,
    /** 分享的URL */
    val share_url: String,
    /** 视频时有（true：是视频） */
    val has_video: Boolean = false,
    /** 视频播放次数 */
    val video_watch_count: Int = 0,
    /** 视频时长 */
    val video_duration: Int = 0,
    val tip: Long,
    /** 内容的角标 */
    val label: String?,
    /** 点赞数 */
    val digg_count: Long,
    /** 踩数 */
    val bury_count: Long,
    /** 评论数 */
    val comment_count: Long,
    /** 展示样式(1, 大图; 2, 3张图; 3, 右图; 其他, 无图) */
    val cover_mode: Int,
    /** 文章的图集 */
    val cover_image_list: List<CoverImage>?,
    /** 不感兴趣过滤词 */
    val filter_words: List<FilterWord>?,
    /** 广告ID */
    val ad_id: Long?,
    /** 广告曝光上报地址 */
    val show_url: List<String>?,
    /** 广告点击上报地址 */
    val click_url: List<String>?,
    /** 下载类广告的下载地址 */
    val download_url: String?,
    /** 是否置顶（true：置顶，false：非置顶） */
    val is_stick: Boolean,
    /** bytedance category key*/
    var category: String?,
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * Builds the display bean from this item. The id is "bytedance-" plus group_id, so group_id 42
     * gives "bytedance-42". Null filter_words or cover_image_list become empty lists, so the bean
     * never gets null there. isAd is true only when label equals "广告" exactly; a null label gives
     * false.
     */
    fun toNewsBean(
        category: String,
        channelType: TabBean.ChannelType,
        newsTab: String,
        partner: String
    ) = BytedanceNewsBean(
        id = "bytedance-$group_id",
        title = title,
        abstract = abstract,
        source = source,
        newsSource = NewsBean.NewsSource.BYTEDANCE,
        displayType = when (cover_mode) {
            // Any cover_mode other than 1, 2 or 3, including 0 or a negative value, falls through
            // to DisplayType.NO.
            1 -> BaseBean.DisplayType.BIG
            2 -> BaseBean.DisplayType.THREE
            3 -> BaseBean.DisplayType.SMALL
            else -> BaseBean.DisplayType.NO
        },
        newsTab = newsTab,
        channelType = channelType,
        dislikeReasonList = filter_words?.map {
            // Only the display names reach the bean; each word's id and local state are dropped.
            it.name
        } ?: listOf(),
        duration = video_duration,
        playCount = video_watch_count,
        detailUrl = article_url,
        images = cover_image_list?.map {
            // Only each image's top-level url is used; its url_list is not read here.
            it.url
        } ?: listOf(),
        // publish_time is in seconds.
        timestamp = publish_time * 1000,
        shareUrl = share_url,
        appId = partner,
        isVideo = has_video,
        isAd = label == "广告",
        original = this.apply {
            // This sets category on this same item, not a copy. The caller's instance is changed
            // and is also passed on as original.
            this.category = category
        }
    )

    /**
     * The field order here is the wire format. createFromParcel reads in exactly this sequence, so
     * adding, removing or reordering a field means changing both places together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(group_id)
        // A presence flag comes first. If item_id is null, only Int 0 is written and no Long
        // follows, so the reader must check the flag before reading.
        if (item_id != null) {
            parcel.writeInt(1)
            parcel.writeLong(item_id)
        } else {
            parcel.writeInt(0)
        }
        // writeString accepts null, and readString returns it. Fields read back with !! (tag,
        // title, source and others) rely on the non-null types that were written here.
        parcel.writeString(video_id)
        parcel.writeString(tag)
        parcel.writeString(title)
        parcel.writeString(source)
        parcel.writeString(article_url)
        parcel.writeLong(publish_time)
        parcel.writeLong(behot_time)
        parcel.writeString(abstract)
        parcel.writeString(share_url)
        // Booleans go out as Int 1 or 0 and are read back as "!= 0".
        parcel.writeInt(if (has_video) 1 else 0)
        parcel.writeInt(video_watch_count)
        parcel.writeInt(video_duration)
        parcel.writeLong(tip)
        parcel.writeString(label)
        parcel.writeLong(digg_count)
        parcel.writeLong(bury_count)
        parcel.writeLong(comment_count)
        parcel.writeInt(cover_mode)
        // The list is written as flag, size, then elements. For example, two images give 1, 2,
        // image, image. An empty list gives 1, 0, which is kept apart from null, which gives only
        // 0.
        if (cover_image_list != null) {
            parcel.writeInt(1)
            parcel.writeInt(cover_image_list.size)
            cover_image_list.forEach {
                // Each CoverImage writes its fields straight into this parcel with no marker of
                // its own. The reader knows where each one ends only by following the same field
                // layout.
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (filter_words != null) {
            parcel.writeInt(1)
            parcel.writeInt(filter_words.size)
            filter_words.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Same flag-then-Long scheme as item_id.
        if (ad_id != null) {
            parcel.writeInt(1)
            parcel.writeLong(ad_id)
        } else {
            parcel.writeInt(0)
        }
        // writeStringList handles null itself, and createStringArrayList on the read side returns
        // null for it, so no extra flag is needed.
        parcel.writeStringList(show_url)
        parcel.writeStringList(click_url)
        parcel.writeString(download_url)
        parcel.writeInt(if (is_stick) 1 else 0)
        // Written last. If toNewsBean ran before parceling, the category it set is what gets
        // stored.
        parcel.writeString(category)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BytedanceItem> {
            // Kotlin evaluates named arguments in the order they are written, not in constructor
            // parameter order. The parcel reads therefore happen in the order shown, which matches
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel): BytedanceItem {
                return BytedanceItem(
                    group_id = parcel.readLong(),
                    item_id = parcel.readInt().let {
                        // A flag of 0 yields null and skips the Long read. Any other flag value
                        // reads the Long that follows.
                        if (it == 0) null else parcel.readLong()
                    },
                    video_id = parcel.readString(),
                    tag = parcel.readString()!!,
                    title = parcel.readString()!!,
                    source = parcel.readString()!!,
                    article_url = parcel.readString()!!,
                    publish_time = parcel.readLong(),
                    behot_time = parcel.readLong(),
                    abstract = parcel.readString()!!,
                    share_url = parcel.readString()!!,
                    has_video = parcel.readInt() != 0,
                    video_watch_count = parcel.readInt(),
                    video_duration = parcel.readInt(),
                    tip = parcel.readLong(),
                    label = parcel.readString(),
                    digg_count = parcel.readLong(),
                    bury_count = parcel.readLong(),
                    comment_count = parcel.readLong(),
                    cover_mode = parcel.readInt(),
                    cover_image_list = parcel.readInt().let {
                        // After a non-zero flag, the next Int is the element count, and exactly
                        // that many CoverImage records are read in sequence.
                        if (it == 0) null else ArrayList(
                            parcel.readInt().let { it1 ->
                                val list = ArrayList<CoverImage>(it1)
                                repeat(it1) {
                                    list.add(
                                        CoverImage.CREATOR.createFromParcel(
                                            parcel
                                        )
                                    )
                                }
                                list
                            }
                        )
                    },
                    filter_words = parcel.readInt().let {
                        // Mirrors the cover image branch, reading count FilterWord records after a
                        // non-zero flag.
                        if (it == 0) null else ArrayList(
                            parcel.readInt().let { it1 ->
                                val list = ArrayList<FilterWord>(it1)
                                repeat(it1) {
                                    list.add(
                                        FilterWord.CREATOR.createFromParcel(
                                            parcel
                                        )
                                    )
                                }
                                list
                            }
                        )
                    },
                    ad_id = parcel.readInt().let {
                        // Reads ad_id with the same flag rule as item_id.
                        if (it == 0) null else parcel.readLong()
                    },
                    show_url = parcel.createStringArrayList(),
                    click_url = parcel.createStringArrayList(),
                    download_url = parcel.readString(),
                    is_stick = parcel.readInt() != 0,
                    category = parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<BytedanceItem?> {
                // Returns a null-filled array of the requested size, as Parcelable.Creator
                // expects.
                return Array(size) { null }
            }
        }
    }

    /**
     * One cover image. url_list is non-null, so it is parceled as size plus entries with no
     * presence flag.
     */
    data class CoverImage(
        /** 图片url */
        val url: String,
        /** 图片uri */
        val uri: String,
        /** 图片宽度 */
        val width: Long,
        /** 图片高度 */
        val height: Long,
        /** 图片地址 */
        val url_list: List<Url>
    ) : Parcelable {
        /**
         * Wraps a single image address. It is parceled as one non-null string.
         */
        data class Url(
            val url: String
        ) : Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(url)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Url> {
                    override fun createFromParcel(parcel: Parcel): Url {
                        return Url(
                            url = parcel.readString()!!
                        )
                    }

                    override fun newArray(size: Int): Array<Url?> {
                        return Array(size) { null }
                    }
                }
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(uri)
            parcel.writeLong(width)
            parcel.writeLong(height)
            // A plain size prefix with no null flag: an empty url_list writes 0 and nothing after
            // it.
            parcel.writeInt(url_list.size)
            url_list.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<CoverImage> {
                override fun createFromParcel(parcel: Parcel): CoverImage {
                    return CoverImage(
                        url = parcel.readString()!!,
                        uri = parcel.readString()!!,
                        width = parcel.readLong(),
                        height = parcel.readLong(),
                        url_list = ArrayList(
                            parcel.readInt().let {
                                // The size read just before says how many Url entries follow. A
                                // size of 0 reads none and gives an empty list.
                                val list = ArrayList<Url>(it)
                                repeat(it) {
                                    list.add(
                                        Url.CREATOR.createFromParcel(
                                            parcel
                                        )
                                    )
                                }
                                list
                            }
                        )
                    )
                }

                override fun newArray(size: Int): Array<CoverImage?> {
                    return Array(size) { null }
                }
            }
        }
    }

    /**
     * 不感兴趣过滤词
     */
    data class FilterWord(
        /** 不感兴趣过滤词 */
        val name: String,
        /** 过滤词ID */
        val id: String,
        /** 状态，本地标记 */
        var state: Boolean = false,
    ) : Parcelable {
        /**
         * Returns 0; no file descriptors are involved.
         */
        override fun describeContents(): Int = 0

        /**
         * state is parceled along with name and id, so a local mark set on a word survives a round
         * trip through a Parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(id)
            parcel.writeInt(if (state) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<FilterWord> {
                // Reads name, id and state in the same order writeToParcel wrote them. name and id
                // must be non-null or the !! will throw.
                override fun createFromParcel(parcel: Parcel): FilterWord {
                    return FilterWord(
                        name = parcel.readString()!!,
                        id = parcel.readString()!!,
                        state = parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<FilterWord?> {
                    return Array(size) { null }
                }
            }
        }
    }
}
