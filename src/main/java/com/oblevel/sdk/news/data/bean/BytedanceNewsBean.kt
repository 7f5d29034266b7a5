/*
 * Wraps a BytedanceItem as a NewsBean so it can appear in the feed, and turns user events on the
 * item into reports sent through NewsDataSource. Every report handler reads the item's category
 * and skips the report when it is null. Each report runs in a GlobalScope coroutine on
 * Dispatchers.IO, so the calling thread never waits for it. Parcelable support writes the base
 * fields in a fixed order and then the whole original item, and CREATOR reads them back in that
 * same order.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.data.model.bytedance.BytedanceItem
import com.oblevel.sdk.news.ui.share.ShareType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps the source item in original because the reports need its category, group_id, item_id,
 * filter_words and ad_id, none of which are among the base NewsBean fields.
 */
data class BytedanceNewsBean(
    override val id: String,
    override val title: String,
    override val abstract: String,
    override val source: String,
    override val newsSource: NewsBean.NewsSource,
    override val displayType: BaseBean.DisplayType,
    override val newsTab: String,
    override val channelType: TabBean.ChannelType,
    override val dislikeReasonList: List<String>,
    override val duration: Int = 0,
    override val playCount: Int = 0,
    override val detailUrl: String,
    override val images: List<String>,
    override val timestamp: Long,
    override val shareUrl: String,
    override val appId: String,
    override val isVideo: Boolean = false,
    override val isAd: Boolean = false,
    val original: BytedanceItem,
) : NewsBean(
    id,
    title,
    abstract,
    source,
    newsSource,
    displayType,
    channelType,
    newsTab,
    dislikeReasonList,
    duration,
    playCount,
    detailUrl,
    images,
    timestamp,
    shareUrl,
    appId,
    isVideo,
    isAd,
), Parcelable {
    /**
     * The base click handling runs first, then the click report is sent with the item's group_id
     * as the news id.
     */
    override fun onClick() {
        super.onClick()
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                NewsDataSource.clickReport(
                    category = it,
                    newsId = original.group_id,
                )
            }
        }
    }

    /**
     * indexList holds positions in the item's filter_words. Positions past the end are dropped, so
     * [0, 3] with two filter words sends only the first word's id. The type sent is always 1.
     */
    override fun onDislike(indexList: List<Int>) {
        GlobalScope.launch(Dispatchers.IO) {
            // Any Throwable raised while building or sending the report is caught here and not
            // passed on.
            try {
                original.let {
                    // return@let only leaves the let block, so a missing category, item_id or
                    // filter_words ends the handler without a report.
                    val category = it.category ?: return@let
                    val itemId = it.item_id ?: return@let
                    val tracks = it.filter_words ?: return@let
                    val filterWords = mutableListOf<String>()
                    indexList.forEach { index ->
                        if (index < tracks.size) {
                            filterWords.add(tracks[index].id)
                        }
                    }
                    NewsDataSource.dislikeReport(
                        category = category,
                        type = 1,
                        groupId = original.group_id,
                        itemId = itemId,
                        filterWords = filterWords.toList(),
                        // report time in seconds
                        timestamp = System.currentTimeMillis() / 1000,
                        adId = it.ad_id,
                        adExtra = null,
                    )
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * percent goes to readReport unchanged.
     */
    override fun onRead(percent: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                NewsDataSource.readReport(
                    category = it,
                    newsId = original.group_id,
                    percent = percent,
                )
            }
        }
    }

    /**
     * Maps the share target to the platform string expected by shareReport.
     */
    override fun onShare(shareType: ShareType) {
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                NewsDataSource.shareReport(
                    category = it,
                    newsId = original.group_id,
                    platform = when (shareType) {
                        ShareType.WX -> "weixin"
                        ShareType.WX_CIRCLE -> "weixin_moments"
                        ShareType.QQ -> "qq"
                        ShareType.QZONE -> "qzone"
                        ShareType.DEFAULT -> "system"
                    }
                )
            }
        }
    }

    /**
     * The showed flag limits the show report to once per instance. It is set before
     * super.onShow(), so a repeat call returns early. writeToParcel does not write it, so a bean
     * rebuilt from a parcel reports again.
     */
    override fun onShow() {
        if (showed) {
            return
        }
        showed = true
        super.onShow()
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                NewsDataSource.showReport(
                    category = it,
                    newsId = original.group_id,
                )
            }
        }
    }

    /**
     * Unlike onShow, this reports on every call, so repeated stays are all sent.
     */
    override fun onStay(stayTime: Long) {
        super.onStay(stayTime)
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                NewsDataSource.stayReport(
                    category = it,
                    newsId = original.group_id,
                    stayTime = stayTime,
                )
            }
        }
    }

    /**
     * The write order must match the argument order in createFromParcel exactly. Booleans are
     * written as 1 or 0, and original is written last with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(abstract)
        parcel.writeString(source)
        parcel.writeString(newsSource.name)
        parcel.writeString(displayType.name)
        parcel.writeString(newsTab)
        parcel.writeString(channelType.name)
        parcel.writeStringList(dislikeReasonList)
        parcel.writeInt(duration)
        parcel.writeInt(playCount)
        parcel.writeString(detailUrl)
        parcel.writeStringList(images)
        parcel.writeLong(timestamp)
        parcel.writeString(shareUrl)
        parcel.writeString(appId)
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeInt(if (isAd) 1 else 0)
        original.writeToParcel(parcel, 0)
    }

    /**
     * Each readString()!! throws if a null string was written. Each valueOf throws if the stored
     * enum name no longer exists.
     */
    companion object CREATOR : Parcelable.Creator<BytedanceNewsBean> {
        override fun createFromParcel(parcel: Parcel): BytedanceNewsBean {
            return BytedanceNewsBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                NewsBean.NewsSource.valueOf(parcel.readString()!!),
                BaseBean.DisplayType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                TabBean.ChannelType.valueOf(parcel.readString()!!),
                parcel.createStringArrayList()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                BytedanceItem.CREATOR.createFromParcel(parcel),
            )
        }

        /**
         * Part of the Parcelable.Creator contract: returns a null-filled array of the requested
         * size.
         */
        override fun newArray(size: Int): Array<BytedanceNewsBean?> {
            return arrayOfNulls(size)
        }
    }
}
