/*
 * Builds one TextView per page title of the attached ViewPager inside a horizontal LinearLayout,
 * followed by optional blank spacer views, and keeps their selected state and the scroll position
 * in step with the pager. setViewPager registers this view as the page-change listener and
 * rebuilds the strip; setNeedNullTabNumber and notifyDataSetChanged also rebuild it. Each rebuild
 * ends by re-selecting the pager's current item. The pager is the only holder of the current
 * position, and currentTab just reads and writes it.
 */
package com.oblevel.sdk.news.view.FlycoTabLayout

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.oblevel.sdk.news.R

/**
 * The channels' tab strip: one title per page of its ViewPager. A tap shows that page, and the
 * strip follows the pages as they are swiped.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs), ViewPager.OnPageChangeListener {

    private val strip = LinearLayout(context)
    private var viewPager: ViewPager? = null
    private var nullTabNumber = 0
    /**
     * This is 12 dp in pixels: at density 3 it is 36 px. It is used as each tab's side padding
     * and, multiplied by four, as each spacer's width.
     */
    private val padding = (12 * resources.displayMetrics.density).toInt()

    init {
        isHorizontalScrollBarEnabled = false
        addView(strip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    var currentTab: Int
        get() = viewPager?.currentItem ?: 0
        set(value) {
            viewPager?.currentItem = value
        }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        // Removing the listener first keeps a repeated setViewPager on the same pager from
        // registering this listener twice.
        viewPager.removeOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(this)
        notifyDataSetChanged()
    }

    /** Leaves [number] empty tab slots after the last tab, so it can scroll clear of the edit button. */
    fun setNeedNullTabNumber(number: Int) {
        nullTabNumber = number
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        strip.removeAllViews()
        // With no pager or no adapter, the strip is left empty.
        val adapter = viewPager?.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.textSize = 16f
            tab.setTextColor(ContextCompat.getColorStateList(context, R.color.oblevel_tab_text))
            tab.setPadding(padding, 0, padding, 0)
            // A tap only changes the pager's item; the highlight follows later through
            // onPageSelected.
            tab.setOnClickListener { currentTab = i }
            strip.addView(tab, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        // Spacers go after the tabs, so each tab's index still equals its page position.
        repeat(nullTabNumber) {
            strip.addView(View(context), LinearLayout.LayoutParams(padding * 4, LayoutParams.MATCH_PARENT))
        }
        onPageSelected(currentTab)
    }

    override fun onPageSelected(position: Int) {
        for (i in 0 until strip.childCount) {
            // Spacers sit at indices from the page count upward, so they never match a page
            // position and stay unselected.
            strip.getChildAt(i).isSelected = i == position
        }
        // Centres the tab: a tab at left 500 and 100 px wide, in a view 400 px wide, scrolls to
        // 500 - (400 - 100) / 2 = 350. For a position with no child, getChildAt gives null and
        // nothing scrolls.
        strip.getChildAt(position)?.let { smoothScrollTo(it.left - (width - it.width) / 2, 0) }
    }

    /**
     * Swipe offsets are ignored, so the strip only moves when a page is selected.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
