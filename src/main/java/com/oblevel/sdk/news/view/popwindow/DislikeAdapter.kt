/*
 * Shows each DislikeBean as one TextView row, whose selected state mirrors the bean's state flag.
 * Taps are forwarded to the single registered OnItemClickListener together with the bean and its
 * position. The adapter never changes a bean's state itself, so a listener that flips one must
 * notify the adapter for the row to redraw.
 */
package com.oblevel.sdk.news.view.popwindow

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.oblevel.sdk.news.R

/** The dislike reasons; a chosen reason shows selected. */
class DislikeAdapter(private val activity: Activity, private val list: List<DislikeBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(activity.layoutInflater.inflate(R.layout.oblevel_sdk_dislike_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        // The item layout's root must be a TextView, or this cast throws.
        val view = holder.itemView as TextView
        view.text = bean.name
        view.isSelected = bean.state
        // The listener is read at click time, so one set after binding still receives clicks; with
        // none set, a tap does nothing.
        view.setOnClickListener { listener?.onItemClick(it, bean, position) }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: DislikeBean, position: Int)
    }
}
