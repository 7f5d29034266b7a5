/*
 * Builds and shows a popup for picking dislike reasons. The given strings become unselected beans
 * in a two-column grid; taps toggle them and record their positions, and the confirm button
 * reports those positions and closes the popup. show creates the DislikePopupWindow on first use,
 * measures the content and decides whether the bubble opens above or below the anchor and which
 * side its tail takes. It then wraps the content in a new BubbleLayout, shows the window and dims
 * the activity window; DislikePopupWindow restores the dim on dismiss. onClick relies on show
 * having run first, because the window is created there.
 */
package com.oblevel.sdk.news.view.popwindow

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkGlobals

class DislikePopupController(private val activity: Activity, dislikeList: List<String>) : View.OnClickListener {

    private val contentView: View =
        LayoutInflater.from(activity).inflate(R.layout.oblevel_sdk_layout_popupwindow, null)
    private val recyclerView: RecyclerView = contentView.findViewById(R.id.label_list)
    private val confirmButton: TextView = contentView.findViewById(R.id.btn_commit)
    private var popupWindow: DislikePopupWindow? = null
    /**
     * Positions are kept in tap order. Toggling off removes the Int by value, so each position
     * appears at most once.
     */
    private var selectedPositions = ArrayList<Int>()

    var onSelectedListener: OnSelectedListener? = null

    init {
        confirmButton.setOnClickListener(this)
        // With an empty list, no adapter or layout manager is set, so the grid stays empty and the
        // button keeps the text from the layout.
        if (dislikeList.isNotEmpty()) {
            val list = dislikeList.map {
                DislikeBean(it, false)
            }
            val adapter = DislikeAdapter(activity, list)
            recyclerView.layoutManager = GridLayoutManager(activity, 2)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener(object : DislikeAdapter.OnItemClickListener {
                override fun onItemClick(view: View, data: DislikeBean, position: Int) {
                    // The bean is flipped in place and its row rebound; the same position is then
                    // added to or dropped from the selection.
                    data.state = !data.state
                    adapter.notifyItemChanged(position)
                    if (data.state) {
                        selectedPositions.add(position)
                    } else {
                        selectedPositions.remove(position)
                    }

                    // The button reads OK once anything is selected and switches back to the
                    // dislike label when the selection becomes empty.
                    if (selectedPositions.isNotEmpty()) {
                        confirmButton.text = activity.getString(R.string.oblevel_ok)
                    } else {
                        confirmButton.text = activity.getString(R.string.oblevel_dislike)
                    }
                }
            })
        }
    }

    interface OnSelectedListener {
        fun onSelected(list: List<Int>)
    }

    fun show(anchorView: View): View {

        if (popupWindow == null) {
            val density = activity.resources.displayMetrics.density
            // The popup is the screen width less 20dp, rounded down. At density 2 on a 1080px
            // screen, 20*2 + 0.5 truncates to 40, giving 1040.
            val width = DeviceInfoUtils.getScreenWidthInPx(SdkGlobals.applicationContext) - (20 * density + 0.5f).toInt()
            popupWindow = DislikePopupWindow(activity, width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val pop = popupWindow!!
        val layout = contentView
        pop.anchorView = anchorView
        val windowPos = IntArray(2)
        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)
        val anchorHeight = anchorView.height
        pop.anchorX = anchorLocation[0]

        val displayMetrics = DeviceInfoUtils.getDisplayMetrics(SdkGlobals.applicationContext)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels
        val arrowRecSize = 50
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the content's natural
        // height, which is used to place the window above the anchor.
        layout.measure(0, 0)
        val contentViewHeight = layout.measuredHeight
        // popupWidth already holds the constructor width, so the measured width is used only when
        // that width is 0 or less.
        pop.popupWidth = if (pop.popupWidth > 0) pop.popupWidth else layout.measuredWidth
        //判断是否需要向上弹出
        val onBottom = screenHeight - anchorLocation[1] - (anchorHeight) < screenHeight / 2
        pop.arrowSide = if (anchorLocation[0] < pop.popupWidth / 2) {
            BubbleLayout.ArrowDirection.RIGHT
        } else {
            BubbleLayout.ArrowDirection.LEFT
        }
        pop.arrowVertical = if (onBottom) BubbleLayout.VerticalArrowDirection.TOP else BubbleLayout.VerticalArrowDirection.BOTTOM
        // The window is centred horizontally. Vertically it sits above the anchor with room for
        // content and tail, or directly under the anchor's bottom.
        windowPos[0] = (screenWidth - pop.popupWidth) / 2
        windowPos[1] = if (onBottom) anchorLocation[1] - contentViewHeight - arrowRecSize else anchorLocation[1] + anchorHeight
        pop.windowPos = windowPos
        pop.bubble = BubbleLayout(pop.context, null, 0)
        // The window's height is WRAP_CONTENT, so the content wraps too; a fixed height leaves the
        // arrow's strip.
        val height = if (pop.height > 0) pop.height - arrowRecSize else ViewGroup.LayoutParams.WRAP_CONTENT
        //规定View高度
        val rl = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        // The bottom margin equals the bubble's 50px tail strip, so the content stays inside the
        // rounded body.
        rl.bottomMargin = arrowRecSize
        layout.layoutParams = rl
        val bubble = pop.bubble!!
        //重新设置方向，并设置气泡指向的位置
        val arrowDirection = pop.arrowSide
        val arrowVerticalDirection = pop.arrowVertical
        //判断如果向右弹出，箭头应在右边
        if (pop.anchorX > pop.popupWidth / 2) {
            // Example: with popup width 1040 and an anchor at x 800 of width 100, the offset
            // becomes 1040 - 800 - 100 + 50 = 190.
            pop.anchorX = pop.popupWidth - pop.anchorX - pop.anchorView!!.width + arrowRecSize
        }
        val arrowPosition = pop.anchorX
        bubble.horizontalSide = arrowDirection
        bubble.verticalSide = arrowVerticalDirection
        bubble.arrowOffset = arrowPosition
        bubble.invalidate()
        //将View添加进气泡，先从上次显示的气泡中取下
        (layout.parent as? ViewGroup)?.removeView(layout)
        pop.bubble!!.addView(layout)
        //将气泡设置成整个PopWindow
        pop.contentView = pop.bubble
        //显示弹出窗口，将目标View的位置参数传进去,确定窗口位置
        //由于指定了窗口的宽度，所以，对于一些小一点的View,弹出窗口会是上下显示,采用右上角显示
        pop.showAtLocation(pop.anchorView, Gravity.TOP or Gravity.END, pop.windowPos[0], pop.windowPos[1])
        pop.update()

        // Dims the whole activity window to 0.7 alpha while the popup is up;
        // DislikePopupWindow.onDismiss sets it back to 1.
        val window = pop.context.window
        val lp = window.attributes
        lp.alpha = 0.7f
        window.attributes = lp
        // Returns the content view, which now sits inside the new bubble.
        return layout
    }

    /**
     * Passes the live selection list rather than a copy, then dismisses. popupWindow is non-null
     * only after show.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_commit) {
            onSelectedListener?.onSelected(selectedPositions)
            popupWindow!!.dismiss()
        }
    }
}
