/*
 * Holds a transparent, focusable PopupWindow that is dismissed by outside touches, together with
 * the placement data the controller computes in show: width, anchor, tail sides, window position
 * and the bubble used as content. Dismissing it restores the host activity window's alpha to 1,
 * undoing the dim applied when it was shown.
 */
package com.oblevel.sdk.news.view.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow

import com.oblevel.sdk.news.R

/**
 * 描述：自定义气泡提示框
 */
class DislikePopupWindow(context: Activity, width: Int, height: Int) : PopupWindow(), PopupWindow.OnDismissListener {

    lateinit var context: Activity

    var popupWidth = 0
    var anchorX = 0
    var arrowSide: Int = 0
    var arrowVertical: Int = 0
    lateinit var windowPos: IntArray
    var anchorView: View? = null
    var bubble: BubbleLayout? = null


    init {
        // popupWidth starts as the requested width, so show uses it instead of the measured
        // content width unless it is 0 or less.
        popupWidth = width
        this.setup(context, width, height)
    }

    //初始化弹出窗属性
    private fun setup(activity: Activity, width: Int, height: Int) {
        this.context = activity
        this.width = width//设置弹窗的宽度
        this.height = height//设置弹窗的高度
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//设置透明背景
        // With focusable on, a touch outside dismisses the window, which then runs onDismiss and
        // restores the alpha.
        this.isOutsideTouchable = true//点击弹窗外部隐藏
        this.isFocusable = true//设置可获取焦点
        this.setOnDismissListener(this)//设置关闭响应
        this.animationStyle = R.style.popp_anim
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDismiss() {
        val window = context.window
        val lp = window.attributes
        lp.alpha = 1f
        context.window.attributes = lp
    }
}
