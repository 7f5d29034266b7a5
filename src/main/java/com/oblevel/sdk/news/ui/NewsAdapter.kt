/*
 * Feeds a RecyclerView with a mixed list of news items and native ads, choosing a row layout and
 * view holder per item and filling it in. getItemViewType packs each item's display type together
 * with a flag for anything that is not a NewsBean. onCreateViewHolder unpacks that value to choose
 * between the news layouts and their ad variants. onBindViewHolder then branches on holder class
 * and bean class to fill views, fire impression and click callbacks, and open a dislike popup.
 * Clicks, city selection and dislikes are reported through the optional listener, with positions
 * shifted past a leading city-chooser row.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.fenvezo.polyunion.bean.AdSource
import com.oblevel.sdk.glide.GlideUtil
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.FenvezoAdBean
import com.oblevel.sdk.news.data.bean.FenvezoAdExpressBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceAdExpressBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.utils.TextFormatter
import com.oblevel.sdk.news.view.popwindow.DislikePopupController

/**
 * The adapter reads items by position but never adds to or removes from it; a dislike is only
 * reported through listener, so any change to the list, and the matching notify call, must come
 * from outside. The context is cast to Activity whenever a close button is tapped, so it must be
 * an Activity for the dislike popup to open.
 */
class NewsAdapter(
    val context: Context,
    val fragment: Fragment,
    var items: MutableList<BaseBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When null, clicks and dislikes go unreported, but the beans' own onClick and onDislike
     * callbacks still run.
     */
    var listener: OnNewsItemActionListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    // The upper two bits mark non-news (ad) items, the lower 30 bits carry the display type.
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        var adFlag = 0
        // Only bit 30 is ever set here, so a non-news bean gets 0x40000000 added to its type. For
        // example, a FenvezoAdBean whose display type value is 3 yields 0x40000003, while a
        // NewsBean of the same type yields plain 3, which gives the two separate view types and
        // separate holder pools.
        adFlag = adFlag or (if (item is NewsBean) 0 else 1 shl 30)
        // Masking to the low 30 bits keeps a display type value from spilling into the flag bits.
        return (item.displayType.value and 0x3FFFFFFF) or adFlag
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Strips the flag bits, so 0x40000003 becomes 3 and can be compared against the
        // DisplayType values.
        val actualType: Int = viewType and 0x3FFFFFFF
        // A view type with either bit 30 or bit 31 set takes the ad branch below; only NewsBean
        // rows reach this news branch.
        if (viewType and (1 shl 31 or (1 shl 30)) == 0) {
            if (actualType == BaseBean.DisplayType.CHOOSE_CITY.value) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.oblevel_sdk_news_item_choose_city, parent, false)
                return ChooseCityViewHolder(itemView)
            } else if (actualType == BaseBean.DisplayType.SMALL.value) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.oblevel_sdk_news_item_small, parent, false)
                return SmallViewHolder(itemView)
            } else if (actualType == BaseBean.DisplayType.BIG.value) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.oblevel_sdk_news_item_big, parent, false)
                return BigViewHolder(itemView)
            } else if (actualType == BaseBean.DisplayType.THREE.value) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.oblevel_sdk_news_item_three, parent, false)
                return ThreeImageViewHolder(itemView)
            } else if (actualType == BaseBean.DisplayType.VIDEO.value) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.oblevel_sdk_news_item_video, parent, false)
                return VideoViewHolder(itemView)
            } else if (actualType == BaseBean.DisplayType.SMALL_VIDEO.value) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.oblevel_sdk_news_item_small_video, parent, false)
                return SmallVideoViewHolder(itemView)
            }
            // Any display type not matched above falls back to the no-image layout, including
            // EXPRESS_NATIVE_AD if a NewsBean ever carries it.
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_news_item_no, parent, false)
            return NoImageViewHolder(itemView)
        }
        // Ad rows reuse the same holder classes with "_ad" layouts. Those layouts must therefore
        // contain the same view ids the holders look up.
        if (actualType == BaseBean.DisplayType.CHOOSE_CITY.value) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_news_item_choose_city, parent, false)
            return ChooseCityViewHolder(itemView)
        } else if (actualType == BaseBean.DisplayType.SMALL.value) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_news_item_small_ad, parent, false)
            return SmallViewHolder(itemView)
        } else if (actualType == BaseBean.DisplayType.BIG.value) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_news_item_big_ad, parent, false)
            return BigViewHolder(itemView)
        } else if (actualType == BaseBean.DisplayType.THREE.value) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_news_item_three_ad, parent, false)
            return ThreeImageViewHolder(itemView)
        } else if (actualType == BaseBean.DisplayType.VIDEO.value) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_news_item_video_ad, parent, false)
            return VideoViewHolder(itemView)
        } else if (actualType == BaseBean.DisplayType.SMALL_VIDEO.value) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_news_item_small_video_ad, parent, false)
            return SmallVideoViewHolder(itemView)
        } else if (actualType == BaseBean.DisplayType.EXPRESS_NATIVE_AD.value) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.oblevel_sdk_ad_item_express, parent, false)
            return ExpressAdViewHolder(itemView)
        }
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.oblevel_sdk_news_item_no_ad, parent, false)
        return NoImageViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // When the first row is the city chooser, the positions reported to the listener skip it,
        // so position 3 is reported as 2. The click handlers below read the row's position when
        // they run, as an ad inserted above it since the bind moves it down; a row that a new list
        // has taken out of the adapter meanwhile is not reported.
        fun adapterPosition(): Int =
            if (items[0].displayType == BaseBean.DisplayType.CHOOSE_CITY) holder.adapterPosition - 1 else holder.adapterPosition
        // The city row carries no item data. Its click listener is reattached on every bind.
        if (holder is ChooseCityViewHolder) {
            holder.itemView.setOnClickListener { view ->
                if (null != listener) {
                    listener!!.onChooseCityClick()
                }
            }
        }
        // The bind position picks the item now. The click and dislike handlers below capture this
        // item but ask the holder for its current position when they run.
        val item = items[position]
        if (holder is NewsViewHolder) {
            if (item is NewsBean) {
                holder.titleView.text = item.title
                // Called on every bind, so a row that scrolls away, is recycled and is bound again
                // reports another show.
                item.onShow()
                // ImageViewHolder covers the small, big, three-image and video holders.
                // SmallVideoViewHolder is not a subclass of it, so it gets its own branch below.
                if (holder is ImageViewHolder) {
                    if (item.images.isNotEmpty()) {
                        // Because holders are recycled, each visibility is set in both directions
                        // on every bind. Otherwise a row would keep the state left by the item it
                        // last showed.
                        holder.imageView.visibility = View.VISIBLE
                        GlideUtil.load(
                            fragment,
                            item.images[0],
                            R.drawable.oblevel_default_bg,
                            holder.imageView
                        )
                    } else {
                        holder.imageView.visibility = View.GONE
                    }
                    holder.timeView.text =
                        TextFormatter.formatRelativeTime(item.timestamp)
                    if (holder is VideoViewHolder) {
                        // The play time shows only for a positive duration. The text is still
                        // formatted either way.
                        holder.playTimeView.visibility =
                            if (item.duration > 0) View.VISIBLE else View.GONE
                        holder.playTimeView.text = TextFormatter.formatDuration(item.duration)
                    }
                    if (holder is BigViewHolder) {
                        // The play icon and its shadow always share one visibility, shown only
                        // when the item is a video.
                        val visibility = if (item.isVideo) View.VISIBLE else View.GONE
                        holder.playIconView.visibility = visibility
                        holder.videoShadowView.visibility = visibility
                    }
                } else if (holder is SmallVideoViewHolder) {
                    if (item.images.isNotEmpty()) {
                        holder.imageView.visibility = View.VISIBLE
                        GlideUtil.load(
                            fragment,
                            item.images[0],
                            R.drawable.oblevel_default_bg,
                            holder.imageView
                        )
                    } else {
                        holder.imageView.visibility = View.GONE
                    }
                    holder.playCountView.visibility =
                        if (item.playCount > 0) View.VISIBLE else View.GONE
                    // The count is turned into a string for formatCount, and the localized
                    // play-count suffix from resources is appended to the result.
                    holder.playCountView.text = TextFormatter.formatCount(
                        "" + item.playCount
                    ) + context.resources.getString(R.string.oblevel_play_count)
                }
                holder.labelView.text = item.source
                holder.adFlagLayout.visibility = if (item.isAd) View.VISIBLE else View.GONE
                if (holder is ThreeImageViewHolder) {
                    // The first image was already handled in the ImageViewHolder branch. The
                    // second and third are shown only when at least three images exist; with one
                    // or two images, both extra views are hidden.
                    if (item.images.size >= 3) {
                        holder.image2View.visibility = View.VISIBLE
                        holder.image3View.visibility = View.VISIBLE
                        GlideUtil.load(
                            fragment,
                            item.images[1],
                            R.drawable.oblevel_default_bg,
                            holder.image2View
                        )
                        GlideUtil.load(
                            fragment,
                            item.images[2],
                            R.drawable.oblevel_default_bg,
                            holder.image3View
                        )
                    } else {
                        holder.image2View.visibility = View.GONE
                        holder.image3View.visibility = View.GONE
                    }
                }
                // The bean's onClick runs first and runs even with no listener set; the listener
                // then receives the NewsBean itself.
                holder.itemView.setOnClickListener { view: View? ->
                    item.onClick()
                    if (listener != null) {
                        listener!!.onNewsClick(item)
                    }
                }
                // News rows never show an ad logo. It is reset here because the holder may last
                // have shown a FenvezoAdBean with a logo.
                holder.adLogoView.visibility = View.GONE
                // A new popup is built on each tap from the item's dislike reasons and anchored to
                // the tapped close view.
                holder.closeView.setOnClickListener { view: View ->
                    val popup = DislikePopupController(
                        context as Activity,
                        item.dislikeReasonList
                    )
                    popup.onSelectedListener = object : DislikePopupController.OnSelectedListener {
                        override fun onSelected(
                            dislikeReason: List<Int>
                        ) {
                            // NO_POSITION means the row is no longer in the adapter, so no
                            // position is reported. The toast below still shows.
                            if (null != listener && holder.adapterPosition != RecyclerView.NO_POSITION) {
                                listener!!.onItemDislike(adapterPosition())
                            }
                            // The bean is told of the dislike only when at least one reason was
                            // chosen; an empty selection still reports the position and shows the
                            // toast.
                            if (dislikeReason.isNotEmpty()) {
                                item.onDislike(dislikeReason)
                            }
                            Toast.makeText(
                                context,
                                context.getString(R.string.oblevel_dislike_msg),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    popup.show(view)
                }
            } else if (item is FenvezoAdBean) {
                holder.titleView.text = item.title
                // The row's root view must be a ViewGroup; the ad bean receives it in onShow.
                val contentView = holder.itemView as ViewGroup
                item.onShow(contentView)
                if (holder is ImageViewHolder) {
                    if (item.images.isNotEmpty()) {
                        holder.imageView.visibility = View.VISIBLE
                        GlideUtil.load(
                            fragment,
                            item.images[0],
                            R.drawable.oblevel_default_bg,
                            holder.imageView
                        )
                    } else {
                        holder.imageView.visibility = View.GONE
                    }
                    holder.timeView.text =
                        TextFormatter.formatRelativeTime(item.timestamp)
                    if (holder is VideoViewHolder) {
                        // Ad items hide the play time and other items show it. Duration is not
                        // consulted here.
                        holder.playTimeView.visibility =
                            if (item.isAd) View.GONE else View.VISIBLE
                    }
                }
                // Ad rows take their label from the bean's label, where news rows use source.
                holder.labelView.text = item.label
                holder.adFlagLayout.visibility = if (item.isAd) View.VISIBLE else View.GONE
                // AD LOGO
                val adSource = item.nativeAdsResponse.adSource
                // Stays null when adSource is null or is any source other than the four matched
                // below, which hides the logo.
                var logoRes: Int? = null
                if (adSource != null) {
                    when (adSource) {
                        AdSource.FENVEZO -> {
                            logoRes = R.mipmap.oblevel_ad_fenvezo_logo
                        }
                        AdSource.GDT -> {
                            logoRes = R.mipmap.oblevel_ad_gdt_logo
                        }
                        AdSource.TOUTIAO -> {
                            logoRes = R.mipmap.oblevel_ad_bytedance_logo
                        }
                        AdSource.KUAISHOU -> {
                            logoRes = R.mipmap.oblevel_ad_ks_logo
                        }
                        else -> {
                        }
                    }
                }
                if (logoRes != null) {
                    holder.adLogoView.visibility = View.VISIBLE
                    // GlideUtil.load is given a local resource id here rather than an image URL.
                    GlideUtil.load(
                        fragment, logoRes,
                        R.drawable.oblevel_default_bg, holder.adLogoView
                    )
                } else {
                    holder.adLogoView.visibility = View.GONE
                }
                if (holder is ThreeImageViewHolder) {
                    if (item.images.size >= 3) {
                        holder.image2View.visibility = View.VISIBLE
                        holder.image3View.visibility = View.VISIBLE
                        GlideUtil.load(
                            fragment,
                            item.images[1],
                            R.drawable.oblevel_default_bg,
                            holder.image2View
                        )
                        GlideUtil.load(
                            fragment,
                            item.images[2],
                            R.drawable.oblevel_default_bg,
                            holder.image3View
                        )
                    } else {
                        holder.image2View.visibility = View.GONE
                        holder.image3View.visibility = View.GONE
                    }
                }
                // Unlike the news branch, this dislike only reports the position and shows the
                // toast; the bean itself is not called.
                holder.closeView.setOnClickListener { view: View ->
                    val popup = DislikePopupController(
                        context as Activity,
                        item.dislikeReasonList
                    )
                    popup.onSelectedListener = object : DislikePopupController.OnSelectedListener {
                        override fun onSelected(
                            dislikeReason: List<Int>
                        ) {
                            if (null != listener && holder.adapterPosition != RecyclerView.NO_POSITION) {
                                listener!!.onItemDislike(adapterPosition())
                            }
                            Toast.makeText(
                                context,
                                context.getString(R.string.oblevel_dislike_msg),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    popup.show(view)
                }
            }
        } else if (holder is ExpressAdViewHolder) {
            if (item is FenvezoAdExpressBean) {
                // The express bean renders its ad into the container and invokes the lambda when
                // the user dislikes it. The position is looked up at that moment.
                item.onShow(
                    holder.container
                ) { reason ->
                    if (null != listener && holder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener!!.onItemDislike(adapterPosition())
                    }
                    // A null reason is replaced by an empty string before being passed to
                    // onDislike.
                    item.onDislike(reason ?: "")
                }
            } else if (item is BytedanceAdExpressBean) {
                item.onShow(
                    holder.container
                ) { reason ->
                    if (null != listener && holder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener!!.onItemDislike(adapterPosition())
                    }
                    item.onDislike(reason)
                }
            }
        }
    }

    /**
     * Uses only the base fields; its layout has no image.
     */
    class NoImageViewHolder(itemView: View) : NewsViewHolder(itemView)

    /**
     * The view ids are looked up once when the holder is created. Because the fields are non-null,
     * every layout built for this holder or a subclass must contain each id, or creation fails.
     */
    open class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById(R.id.title)
        var labelView: TextView = itemView.findViewById(R.id.label)
        var adFlagLayout: LinearLayout = itemView.findViewById(R.id.ad_flag_layout)
        var adLogoView: ImageView = itemView.findViewById(R.id.ad_logo)
        var closeView: View = itemView.findViewById(R.id.close_item)
    }

    open class ImageViewHolder(itemView: View) : NewsViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.image)
        var timeView: TextView = itemView.findViewById(R.id.time_item)
    }

    class SmallViewHolder(itemView: View) : ImageViewHolder(itemView)
    class BigViewHolder(itemView: View) : ImageViewHolder(itemView) {
        var videoShadowView: ImageView = itemView.findViewById(R.id.video_shadow)
        var playIconView: ImageView = itemView.findViewById(R.id.video_play_icon)
    }

    class ThreeImageViewHolder(itemView: View) : ImageViewHolder(itemView) {
        var image2View: ImageView = itemView.findViewById(R.id.image2)
        var image3View: ImageView = itemView.findViewById(R.id.image3)
    }

    class VideoViewHolder(itemView: View) : ImageViewHolder(itemView) {
        var playTimeView: TextView = itemView.findViewById(R.id.play_time)
    }

    /**
     * Mirrors ImageViewHolder's image field without its time view. For that reason bind code
     * handles it in its own branch.
     */
    class SmallVideoViewHolder(itemView: View) : NewsViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.image)
        var playCountView: TextView = itemView.findViewById(R.id.oblevel_play_count)
    }

    class ChooseCityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * The container is the only view the adapter touches; the express ad bean draws everything
     * inside it.
     */
    class ExpressAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: FrameLayout = itemView.findViewById(R.id.container)
    }

    /**
     * For a dislike, the position is adjusted to exclude a leading city-chooser row, so it matches
     * a list without that row.
     */
    interface OnNewsItemActionListener {
        fun onNewsClick(item: NewsBean)
        fun onChooseCityClick()
        fun onItemDislike(position: Int)
    }
}
