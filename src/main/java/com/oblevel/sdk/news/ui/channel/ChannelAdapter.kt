/*
 * Shows a list of TabBean channels as text items in a RecyclerView and reports item clicks through
 * an optional listener. The data list is public and mutable, so callers edit it directly and must
 * call the notify methods themselves.
 */
package com.oblevel.sdk.news.ui.channel

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.TabBean

class ChannelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val normalViewType = 100
    /**
     * Inactive tabs get their own view type (1000 against 100). onCreateViewHolder builds the same
     * holder for both types, so the type only keeps their recycled views in separate pools.
     */
    private val inactiveViewType = normalViewType * 10

    var data = arrayListOf<TabBean>()
    var listener: OnItemClickListener? = null

    class ChannelViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.oblevel_sdk_drag_item, parent, false)
    ) {
        var textView: TextView = itemView.findViewById(R.id.tv_item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tabBean = data[position]
        when (holder) {
            is ChannelViewHolder -> {
                holder.textView.isSelected = tabBean.inactive
                holder.textView.text = data[position].title
                // The position is captured at bind time, and the tab is looked up in data only
                // when the click happens.
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(position, data[position])
                }
            }
        }
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int) =
        if (data[position].inactive) inactiveViewType else normalViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChannelViewHolder(parent)

    interface OnItemClickListener {
        fun onItemClick(position: Int, tabBean: TabBean)
    }
}
