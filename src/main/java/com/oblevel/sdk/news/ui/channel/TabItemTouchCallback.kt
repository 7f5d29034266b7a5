/*
 * Drives drag reordering of tab rows for an ItemTouchHelper and hands each drag event to one
 * OnTabDragListener. A move between rows of the same view type goes to onTabMoved, a started
 * selection goes to onTabSelected, and the end of the interaction goes to onTabCleared. Swiping is
 * never enabled, so onSwiped is left empty.
 */
package com.oblevel.sdk.news.ui.channel

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.support.v7.widget.helper.ItemTouchHelper
import com.oblevel.sdk.news.data.bean.TabBean

class TabItemTouchCallback(
  internal val tabs: List<TabBean>,
  private var dragListener: OnTabDragListener
) : ItemTouchHelper.Callback() {

  override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
    super.clearView(recyclerView, viewHolder)
    dragListener.onTabCleared(recyclerView, viewHolder)
  }

  override fun getMovementFlags(
    recyclerView: RecyclerView,
    viewHolder: ViewHolder
  ): Int {
    // tabs is indexed by adapter position, so it must list tabs in the adapter's order. An
    // inactive tab gets no flags and cannot be dragged; any other tab may move up, down, left or
    // right, with swipe flags of 0.
    val tab = tabs[viewHolder.adapterPosition]
    return when {
      tab.inactive -> 0
      else -> makeMovementFlags(
          ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
          0
      )
    }
  }

  override fun onMove(
    recyclerView: RecyclerView,
    viewHolder: ViewHolder,
    target: ViewHolder
  ): Boolean {
    // Rows of different view types never swap, and returning false leaves the dragged row where it
    // is. On true, the listener is the only place the data gets reordered.
    if (viewHolder.itemViewType != target.itemViewType) {
      return false
    }
    dragListener.onTabMoved(viewHolder.adapterPosition, target.adapterPosition)
    return true
  }

  override fun onSelectedChanged(holder: ViewHolder?, actionState: Int) {
    super.onSelectedChanged(holder, actionState)
    // ItemTouchHelper reports the end of a drag with a null holder, and that call returns early.
    // The listener therefore only sees non-null holders and learns of the end through
    // onTabCleared.
    dragListener.onTabSelected(holder ?: return, actionState)
  }

  override fun onSwiped(
    viewHolder: ViewHolder,
    direction: Int
  ) {
    // no-op
  }


  interface OnTabDragListener {
    fun onTabMoved(
      fromPosition: Int,
      toPosition: Int
    )

    fun onTabSelected(
      viewHolder: ViewHolder,
      actionState: Int
    )

    fun onTabCleared(
      recyclerView: RecyclerView,
      viewHolder: ViewHolder
    )
  }

}
