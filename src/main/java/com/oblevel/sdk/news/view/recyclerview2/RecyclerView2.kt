/*
 * Wraps whatever adapter is set in an inner FooterAdapter that appends one footer row after the
 * caller's items, and keeps a four-state load status that the footer displays. Reaching the
 * bottom, either by scrolling or by the footer row being bound, calls loadMore. loadMore only
 * moves STATUS_NORMAL to STATUS_LOADING_MORE and tells the listener, so the caller must later set
 * another status. A change to the whole inner list also resets a pending loading state to normal,
 * without notifying. The one footer TextView is reused as the footer row's item view.
 */
package com.oblevel.sdk.news.view.recyclerview2

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.oblevel.sdk.news.R

/**
 * A RecyclerView with a load-more footer under its items. When the footer comes into view it turns
 * to STATUS_LOADING_MORE and tells the listener; a tap on a failed footer tries again.
 */
class RecyclerView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /**
     * This status is shared by the footer's click, loadMore and the data observer; only loadMore
     * and a tap on a failed footer start a load.
     */
    private var status = LoadStatus.STATUS_NORMAL
    private var listener: ((LoadStatus) -> Unit)? = null
    private val footer = TextView(context).apply {
        gravity = Gravity.CENTER
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setOnClickListener {
            // Only a failed footer responds to a tap, and the retry notifies the listener just as
            // a scroll-triggered load does.
            if (status == LoadStatus.STATUS_LOAD_FAILED) setLoadStatus(LoadStatus.STATUS_LOADING_MORE, true)
        }
        setText(R.string.oblevel_load_more)
    }

    fun setOnLoadStatusChangedListener(listener: (LoadStatus) -> Unit) {
        this.listener = listener
    }

    /** Shows [status] in the footer; with [notify] the listener hears of it too. */
    fun setLoadStatus(status: LoadStatus, notify: Boolean) {
        this.status = status
        footer.setText(
            when (status) {
                LoadStatus.STATUS_NORMAL -> R.string.oblevel_load_more
                LoadStatus.STATUS_LOADING_MORE -> R.string.oblevel_loading
                LoadStatus.STATUS_NO_MORE_DATA -> R.string.oblevel_no_more
                LoadStatus.STATUS_LOAD_FAILED -> R.string.oblevel_load_failed
            }
        )
        // With notify false only the text changes, so the caller can report a result without
        // setting off another load.
        if (notify) listener?.invoke(status)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // super receives the wrapper, so this view's adapter property returns the FooterAdapter,
        // whose item count includes the footer.
        super.setAdapter(adapter?.let { FooterAdapter(it) })
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        // The footer spans the whole row of a grid.
        if (layout is GridLayoutManager) layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Only the last position, the footer, takes the full span: 10 items in a 2-span grid
            // give 11 positions, and position 10 gets span 2.
            override fun getSpanSize(position: Int) = if (position == adapter?.itemCount?.minus(1)) layout.spanCount else 1
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // This needs at least one item plus the footer, and no room left to scroll down. loadMore
        // ignores the call unless the status is normal, so repeated scroll events start only one
        // load.
        if ((adapter?.itemCount ?: 0) > 1 && !canScrollVertically(1)) loadMore()
    }

    private fun loadMore() {
        if (status == LoadStatus.STATUS_NORMAL) setLoadStatus(LoadStatus.STATUS_LOADING_MORE, true)
    }

    /** The caller's adapter, with the footer after its items once there are any. */
    @Suppress("UNCHECKED_CAST")
    private inner class FooterAdapter(val inner: Adapter<*>) : Adapter<ViewHolder>() {
        init {
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() {
                    // A new list: a next page asked for during its load was turned away, so ask again.
                    if (status == LoadStatus.STATUS_LOADING_MORE) setLoadStatus(LoadStatus.STATUS_NORMAL, false)
                    notifyDataSetChanged()
                }
                override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start, count)
                override fun onItemRangeInserted(start: Int, count: Int) =
                    if (inner.itemCount == count) notifyDataSetChanged() else notifyItemRangeInserted(start, count)
                // A removal may empty the list and take the footer with it, so every removal
                // refreshes everything.
                override fun onItemRangeRemoved(start: Int, count: Int) = notifyDataSetChanged()
                override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyItemMoved(from, to)
            })
        }

        /**
         * An empty list shows no footer: 0 items give 0 rows, and 5 items give 6.
         */
        override fun getItemCount() = inner.itemCount.let { if (it == 0) 0 else it + 1 }

        override fun getItemViewType(position: Int) =
            if (position == inner.itemCount) FOOTER else inner.getItemViewType(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            if (viewType == FOOTER) object : ViewHolder(footer) {}
            else inner.onCreateViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Binding the footer also tries loadMore, which covers a list too short to ever
            // scroll.
            if (position < inner.itemCount) (inner as Adapter<ViewHolder>).onBindViewHolder(holder, position) else loadMore()
        }
    }

    private companion object {
        /**
         * The inner adapter's view types are passed through unchanged, so the footer uses a value
         * far from the usual small ones.
         */
        const val FOOTER = Int.MIN_VALUE + 1
    }
}
