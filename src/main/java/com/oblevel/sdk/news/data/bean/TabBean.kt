/*
 * Describes one feed tab with its title, channel, flags, channel type, perCount and news source,
 * and passes it through a Parcel in a hand-written field order.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcel
import android.os.Parcelable

data class TabBean(
    val title: String,
    val channel: String,
    val inactive: Boolean = false,
    val channelType: ChannelType,
    val perCount: Int,
    val newsSource: NewsBean.NewsSource,
    val isLocalChannel: Boolean = false,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel reads these seven values in this order. Enums are written by constant name,
     * so SMALL_VIDEO is sent as "SMALL_VIDEO", not "video-little-vertical".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(title)
            writeString(channel)
            writeInt(if (inactive) 1 else 0)
            writeString(channelType.name)
            writeInt(perCount)
            writeString(newsSource.name)
            writeInt(if (isLocalChannel) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TabBean> {
        override fun createFromParcel(parcel: Parcel): TabBean {
            return with(parcel) {
                TabBean(
                    title = readString()!!,
                    channel = readString()!!,
                    inactive = readInt() != 0,
                    channelType = ChannelType.valueOf(readString()!!),
                    perCount = readInt(),
                    newsSource = NewsBean.NewsSource.valueOf(readString()!!),
                    isLocalChannel = readInt() != 0,
                )
            }
        }

        override fun newArray(size: Int): Array<TabBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * value is a separate string from the constant name, and only the name is written to the
     * parcel.
     */
    enum class ChannelType(val value: String) {
        NEWS("news"),
        VIDEO("video"),
        SMALL_VIDEO("video-little-vertical"),
        SMALL_VIDEO_GRID("video-little-gongge"),
        SMALL_VIDEO_IMMERSIVE("video-little-immerse"),
    }
}
