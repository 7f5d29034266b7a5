/*
 * Carries the nine fields that NewsBean.toSimpleNewsBean copies, passing them through a Parcel in
 * a fixed order.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcel
import android.os.Parcelable

open class SimpleNewsBean(
    val id: String,
    val title: String,
    val abstract: String?,
    val source: String,
    val detailUrl: String,
    val shareUrl: String,
    val images: List<String>,
    val isVideo: Boolean = false,
    val isAd: Boolean = false,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel reads in exactly this order, with booleans written as 1 or 0; changing one
     * method without the other shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(title)
            writeString(abstract)
            writeString(source)
            writeString(detailUrl)
            writeString(shareUrl)
            writeStringList(images)
            writeInt(if (isVideo) 1 else 0)
            writeInt(if (isAd) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<SimpleNewsBean> {
        override fun createFromParcel(parcel: Parcel): SimpleNewsBean {
            return with(parcel) {
                SimpleNewsBean(
                    id = readString()!!,
                    title = readString()!!,
                    abstract = readString(),
                    source = readString()!!,
                    detailUrl = readString()!!,
                    shareUrl = readString()!!,
                    images = createStringArrayList()!!,
                    isVideo = readInt() != 0,
                    isAd = readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<SimpleNewsBean?> {
            return arrayOfNulls(size)
        }
    }
}
