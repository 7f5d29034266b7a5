/*
 * Shows a fixed list of share options, each row inflated from the share item layout with a title
 * and an icon. Every bind hands the row's click to a ShareItemClickListener built from this
 * adapter, the bean and its position; listener is the field a host sets.
 */
package com.oblevel.sdk.news.ui.share

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.oblevel.sdk.news.R

internal class ShareAdapter(private val mContext: Context,
                            private val mList: List<ShareUIBean>)
    : RecyclerView.Adapter<ShareAdapter.ItemHolder>() {

    var listener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val shareUiBean = mList[position]
        // title is a string resource id, so setText(Int) resolves it.
        holder.title.setText(shareUiBean.title)
        holder.icon.setBackgroundResource(shareUiBean.img)
        // A new click handler on each bind keeps the position matched to the row now shown.
        holder.itemView.setOnClickListener(ShareItemClickListener(this, shareUiBean, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_share_item, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title =  itemView.findViewById<TextView>(R.id.share_title)
        val icon = itemView.findViewById<ImageView>(R.id.share_icon)
    }

    interface OnItemClickListener {
        fun onItemClick(item: ShareUIBean, index: Int)
    }
}
