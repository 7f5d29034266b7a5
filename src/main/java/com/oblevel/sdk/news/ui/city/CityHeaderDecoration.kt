/*
 * Draws sticky group headers for a RecyclerView whose adapter is a CityAdapter, asking the adapter
 * which positions start a group and what each group is called. getItemOffsets leaves a
 * headerHeight gap above each group's first item. onDraw fills that gap with a bar and the group
 * name. onDrawOver pins a header for the first visible item's group at the top, pushing it up as
 * the next group arrives. With any other adapter the three methods do nothing.
 */
package com.oblevel.sdk.news.ui.city

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.oblevel.sdk.news.R

class CityHeaderDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Rounded to whole pixels: 26dp at density 1.5 is 39.5 and becomes 39, and at density 2.0 it
     * is 52.
     */
    private val headerHeight = dpToPx(context, 26f)
    private val textPadding = dpToPx(context, 10f)
    private val headerBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dividerLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Scratch rect that getTextBounds refills before each drawText, so its height can centre the
     * text vertically.
     */
    private val textBounds = Rect()

    init {
        headerBackgroundPaint.color = ContextCompat.getColor(context, R.color.oblevel_divider)
        textPaint.textSize = 26f
        textPaint.color = ContextCompat.getColor(context, R.color.oblevel_title)
        dividerLinePaint.color = ContextCompat.getColor(context, R.color.oblevel_divider)
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds to the nearest pixel instead of truncating.
        return (dp * density + 0.5f).toInt()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter is CityAdapter) {
            val adapter = parent.adapter as CityAdapter
            outRect.top = if (adapter.isGroupStart(parent.getChildLayoutPosition(view))) headerHeight else 0
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter is CityAdapter) {
            val adapter = parent.adapter as CityAdapter

            for (i in 0 until parent.childCount) {
                val view = parent.getChildAt(i)
                val position = parent.getChildLayoutPosition(view)
                val isGroupStart = adapter.isGroupStart(position)

                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight

                // The bar fills the gap getItemOffsets reserved above the child. The baseline is
                // view.top - headerHeight + headerHeight/2 + textHeight/2, using integer halves,
                // so header 52 and text 20 give view.top - 16.
                if (isGroupStart) {
                    //头标签背景
                    canvas.drawRect(left.toFloat(), view.top.toFloat() - headerHeight, right.toFloat(), view.top.toFloat(), headerBackgroundPaint)

                    //头标签文字
                    textPaint.getTextBounds(adapter.getGroupName(position), 0, adapter.getGroupName(position).length, textBounds)
                    canvas.drawText(adapter.getGroupName(position), left.toFloat() + textPadding, view.top.toFloat() - headerHeight + headerHeight / 2 + textBounds.height() / 2, textPaint)
                }
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter is CityAdapter) {
            val adapter = parent.adapter as CityAdapter
            // This requires a LinearLayoutManager; with no bound holder at the first visible
            // position (an empty list) nothing is pinned.
            val layoutManager = parent.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()
            val firstView = parent.findViewHolderForAdapterPosition(position)?.itemView ?: return
            // True when the next item opens a new group, so the pinned header must give way; the
            // bounds check keeps the last position from asking past the end.
            val isGroupStart = position + 1 < adapter.itemCount && adapter.isGroupStart(position + 1)

            val top = parent.paddingTop
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            if (isGroupStart) {
                // Clamping to the first view's bottom shrinks the pinned bar as that view scrolls
                // away: header 52 and bottom 30 lift the text by 22.
                val bottom = Math.min(headerHeight, firstView.bottom)

                //悬浮标签背景
                canvas.drawRect(left.toFloat(), firstView.top.toFloat() + top.toFloat() - headerHeight, right.toFloat(), top + bottom.toFloat(), headerBackgroundPaint)

                //悬浮标签文字
                textPaint.getTextBounds(adapter.getGroupName(position), 0, adapter.getGroupName(position).length, textBounds)
                canvas.drawText(adapter.getGroupName(position), left.toFloat() + textPadding, top.toFloat() + headerHeight / 2 + textBounds.height() / 2 - (headerHeight - bottom), textPaint)
            } else {
                //悬浮标签背景
                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), top + headerHeight.toFloat(), headerBackgroundPaint)

                //悬浮标签文字
                textPaint.getTextBounds(adapter.getGroupName(position), 0, adapter.getGroupName(position).length, textBounds)
                // With no group change next, the bar stays at full height under the top padding.
                canvas.drawText(adapter.getGroupName(position), left.toFloat() + textPadding, top.toFloat() + headerHeight / 2 + textBounds.height() / 2, textPaint)
            }

            canvas.save()
        }
    }
}
