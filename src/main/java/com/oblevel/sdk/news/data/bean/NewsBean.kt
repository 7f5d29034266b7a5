/*
 * Holds one feed item, an article or an ad, and passes it through a Parcel with a hand-written
 * field order that createFromParcel reads back in the same sequence. The on* callbacks turn user
 * events into reports: click and show go to NewsAnalyticsReporter, and stay time goes to
 * NewsRepository for non-ad items only. toSimpleNewsBean and String.toNewsSource convert to a
 * smaller bean and back from a source's value string.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.oblevel.sdk.news.data.NewsRepository
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.ui.share.ShareType
import com.oblevel.sdk.news.utils.NewsAnalyticsReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The override properties are also handed to BaseBean; index defaults to 0 and is sent only with
 * ad show reports.
 */
open class NewsBean(
    override val id: String,
    open val title: String,
    open val abstract: String?,
    open val source: String,
    open val newsSource: NewsSource,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    override val dislikeReasonList: List<String>,
    open val duration: Int = 0,
    open val playCount: Int = 0,
    open val detailUrl: String,
    open val images: List<String>,
    open val timestamp: Long,
    open val shareUrl: String,
    open val appId: String,
    open val isVideo: Boolean = false,
    open val isAd: Boolean = false,
    override var showed: Boolean = false,
    val index: Int = 0,
) : BaseBean(id, displayType, channelType, newsTab, dislikeReasonList, showed), Parcelable {

    /**
     * The write order is the wire format: createFromParcel reads the same twenty values in the
     * same order, so adding, removing or moving a field in one method without the other shifts
     * every later value into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(title)
            writeString(abstract)
            writeString(source)
            // Enums are written as constant names, not value strings, so renaming a constant makes
            // valueOf throw on read.
            writeString(newsSource.name)
            writeString(displayType.name)
            writeString(channelType.name)
            writeString(newsTab)
            writeStringList(dislikeReasonList)
            writeInt(duration)
            writeInt(playCount)
            writeString(detailUrl)
            writeStringList(images)
            writeLong(timestamp)
            writeString(shareUrl)
            writeString(appId)
            // Booleans are written as 1 or 0, and reading treats any non-zero int as true.
            writeInt(if (isVideo) 1 else 0)
            writeInt(if (isAd) 1 else 0)
            writeInt(if (showed) 1 else 0)
            writeInt(index)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Always builds a plain NewsBean, so a parceled subclass instance comes back as the base class
     * with only these twenty fields.
     */
    companion object CREATOR : Parcelable.Creator<NewsBean> {
        override fun createFromParcel(parcel: Parcel): NewsBean {
            return with(parcel) {
                NewsBean(
                    id = readString()!!,
                    title = readString()!!,
                    abstract = readString(),
                    source = readString()!!,
                    newsSource = NewsSource.valueOf(readString()!!),
                    displayType = BaseBean.DisplayType.valueOf(readString()!!),
                    channelType = TabBean.ChannelType.valueOf(readString()!!),
                    newsTab = readString()!!,
                    dislikeReasonList = createStringArrayList()!!,
                    duration = readInt(),
                    playCount = readInt(),
                    detailUrl = readString()!!,
                    images = createStringArrayList()!!,
                    timestamp = readLong(),
                    shareUrl = readString()!!,
                    appId = readString()!!,
                    isVideo = readInt() != 0,
                    isAd = readInt() != 0,
                    showed = readInt() != 0,
                    index = readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<NewsBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Ads report the click with a request keyed by id and appId but without index; other items
     * report by source, share URL and tab.
     */
    open fun onClick() {
        if (isAd) {
            val adverRequest = OblevelAdActionRequest.Adver(
                tag = id,
                slot = appId,
                source = newsSource.value,
                type = OblevelAdActionRequest.Type.FLOW
            )
            NewsAnalyticsReporter.reportAdClick(
                adverRequest,
                newsTab
            )
        } else {
            NewsAnalyticsReporter
                .reportNewsClick(newsSource, shareUrl, newsTab)
        }
    }

    open fun onShare(shareType: ShareType) {

    }

    /**
     * Same split as onClick, but here the ad request carries index and the non-ad report omits
     * newsTab.
     */
    open fun onShow() {
        if (isAd) {
            val adverRequest = OblevelAdActionRequest.Adver(
                tag = id,
                slot = appId,
                source = newsSource.value,
                type = OblevelAdActionRequest.Type.FLOW,
                index = index
            )
            NewsAnalyticsReporter.reportAdShow(
                adverRequest,
                newsTab
            )
        } else {
            NewsAnalyticsReporter
                .reportNewsShow(newsSource, shareUrl)
        }
    }

    open fun onVideoStart(position: String) {

    }

    open fun onVideoEnd(position: String, percent: Long, duration: Long) {

    }

    open fun onRead(percent: Long) {

    }

    /**
     * Returns at once; the report runs on Dispatchers.IO in GlobalScope, so it is not tied to any
     * screen's lifetime. Ads are filtered out inside the coroutine.
     */
    open fun onStay(stayMillis: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            if (!isAd) {
                NewsRepository.reportStay(
                    shareUrl,
                    stayMillis,
                    newsSource.value,
                    newsTab
                )
            }
        }
    }

    open fun onDislike(indexList: List<Int>) {

    }

    /**
     * value is the string used in reports and matched by toNewsSource; parceling uses the constant
     * name instead.
     */
    enum class NewsSource(val value: String) {
        BYTEDANCE("toutiao"),
        BAIDU("baidu"),
        BYTEDANCE_DSP("ttvideo"),
    }

    /**
     * Keeps nine fields and drops tab, display and channel types, counters, timestamp, appId and
     * showed.
     */
    fun toSimpleNewsBean(): SimpleNewsBean {
        return SimpleNewsBean(
            id = id,
            title = title,
            abstract = abstract,
            source = source,
            detailUrl = detailUrl,
            shareUrl = shareUrl,
            images = images,
            isVideo = isVideo,
            isAd = isAd
        )
    }
}

/**
 * Maps a value string back to its constant and returns null for unknown input instead of throwing
 * as valueOf does; each new NewsSource constant needs its own branch here.
 */
fun String.toNewsSource(): NewsBean.NewsSource? {
    return when (this) {
        "toutiao" -> NewsBean.NewsSource.BYTEDANCE
        "baidu" -> NewsBean.NewsSource.BAIDU
        "ttvideo" -> NewsBean.NewsSource.BYTEDANCE_DSP
        else -> null
    }
}
