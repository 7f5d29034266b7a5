/*
 * Sends a row click to the adapter's listener with the entry read at click time from the bound
 * position; without a listener it does nothing.
 */
package com.oblevel.sdk.news.ui.city

import android.view.View

class CityItemClickListener(
  private val adapter: CityAdapter,
  private val position: Int
) : View.OnClickListener {
  override fun onClick(view: View) {
    adapter.run {
      onItemClickListener?.let {
        it.onItemClick(view, cities[position], position)
      }
    }
  }
}
