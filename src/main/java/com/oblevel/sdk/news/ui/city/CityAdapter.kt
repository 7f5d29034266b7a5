/*
 * Binds CityEntry rows into a RecyclerView and routes each row click, with its entry and position,
 * to onItemClickListener through CityItemClickListener. It reads the list it was given, so changes
 * the owner makes to that list show after a notify call. getGroupName and isGroupStart expose the
 * group boundaries of that list.
 */
package com.oblevel.sdk.news.ui.city

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.oblevel.sdk.news.R

class CityAdapter(
  private val context: Context,
  val cities: MutableList<CityEntry>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * When null, row clicks are ignored.
   */
  var onItemClickListener: OnCityClickListener? = null

  /**
   * The letter matching R.string.oblevel_sidebar_pos maps to row 0. Any other letter maps to the
   * first row whose groupName equals it, or to -1. The check sits inside the loop, so an empty
   * list returns -1 for every letter.
   */
  fun getItemPosition(letter: String): Int {
    cities.forEachIndexed { index, cityEntry ->
      val group = cityEntry.groupName
      if (letter == context.resources.getString(R.string.oblevel_sidebar_pos)) {
        return 0
      }
      if (letter == group) {
        return index
      }
    }
    return -1
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    return CityViewHolder(LayoutInflater.from(context).inflate(R.layout.oblevel_sdk_city_item, parent, false))
  }

  override fun getItemCount(): Int {
    return cities.size
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {
    (holder as CityViewHolder).apply {
      nameView.text = cities[position].text
      // A new listener per bind carries this position, and the click reads cities at that position
      // when it fires.
      container.setOnClickListener(CityItemClickListener(this@CityAdapter, position))
    }
  }

  fun getGroupName(position: Int) = cities[position].groupName

  /**
   * Row 0 always starts a group, and a later row starts one when its group differs from the
   * previous row's. For example, groups A, A, B give true, false, true.
   */
  fun isGroupStart(position: Int): Boolean {
    if (position == 0) {
      return true
    } else {
      val previousGroup = cities[position - 1].groupName
      val currentGroup = cities[position].groupName
      if (previousGroup != currentGroup) {
        return true
      }
    }
    return false
  }

  class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val nameView: TextView = itemView.findViewById(R.id.tv_item_text)
    internal val container: LinearLayout = itemView.findViewById(R.id.city_item)
  }

  interface OnCityClickListener {
    fun onItemClick(
      v: View,
      bean: CityEntry,
      position: Int
    )
  }
}
