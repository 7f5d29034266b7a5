/*
 * Gives each grid cell a bottom gap of twice the spacing and a side inset on one side only, so
 * cells in a GridLayoutManager list are spaced apart.
 */
package com.oblevel.sdk.news.view

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Throws if the list has no GridLayoutManager, because the span count comes from it.
        val layoutManager = (parent.layoutManager as GridLayoutManager?)!!
        val spanCount = layoutManager.spanCount
        val childLayoutPosition = parent.getChildLayoutPosition(view)
        val column = childLayoutPosition % spanCount

        // Even positions get only a left inset and odd positions only a right inset. With spacing
        // 30 and two spans, position 0 gets left 30 - 0 = 30 and position 1 gets right 2*30/2 =
        // 30.
        if (childLayoutPosition % 2 == 0) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = 0
        } else {
            outRect.left = 0
            outRect.right = (column + 1) * spacing / spanCount
        }
        outRect.top = 0

        outRect.bottom = spacing * 2
    }
}
