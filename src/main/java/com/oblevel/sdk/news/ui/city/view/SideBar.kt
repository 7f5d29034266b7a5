/*
 * Vertical index bar that maps a touch's y position to one of the shared letters. It reports each
 * newly touched letter to the listener and shows it in an optional TextView. It also draws the
 * letters evenly spaced. Touch handling updates choose and invalidates, and onDraw reads choose to
 * highlight that letter.
 */
package com.oblevel.sdk.news.ui.city.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.oblevel.sdk.news.R

/**
 * 字母栏view
 */
class SideBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // 触摸事件
    private var listener: OnTouchingLetterChangedListener? = null

    // 索引字母
    companion object {
        /**
         * Held in the companion object, so every SideBar reads and draws the same array.
         */
        var letters = arrayOf("定", "A", "B", "C", "D", "E", "F", "G", "H","J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W","X", "Y", "Z")
    }

    private var choose = -1 // 选中
    private val paint = Paint()

    private var textView: TextView? = null

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener?) {
        this.listener = listener
    }

    fun setTextView(textView: TextView) {
        this.textView = textView
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y
        val oldChoose = choose
        val listener = listener
        // Scales y over the full height: height 460, 23 letters and y 100 give 5, the sixth entry;
        // indexes outside the array are ignored below.
        val c = (y / height * letters.size).toInt()

        when (action) {
            MotionEvent.ACTION_UP -> {
                setBackgroundResource(R.color.oblevel_transparent)
                choose = -1
                invalidate()
                if (textView != null) {
                    textView!!.visibility = View.INVISIBLE
                }
            }

            else -> {
                setBackgroundResource(R.drawable.oblevel_sidebar_background)
                // Fires only on entering a different slot, so one letter is not reported over and
                // over.
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.size) {
                        if (listener != null) {
                            listener.onLetterChanged(letters[c])
                        }
                        if (textView != null) {
                            textView!!.text = letters[c]
                            textView!!.visibility = View.VISIBLE
                        }
                        choose = c
                        invalidate()
                    }
                }
            }
        }
        // Always returns true, so the bar keeps getting the rest of the gesture.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val height = height// 获取对应高度
        val width = width

        // Integer slots of height/(size+1), with letter i's baseline at the bottom of slot i:
        // height 480 gives 20px slots and baselines from 20 to 460.
        val singleHeight = height / (letters.size+1)// 获取每一个字母的高度
        for (i in letters.indices) {
            paint.color = ContextCompat.getColor(context, R.color.oblevel_title)
            paint.isAntiAlias = true
            paint.textSize = 20f

            if (i == choose) {
                paint.color = ContextCompat.getColor(context, R.color.oblevel_primary)
                paint.isFakeBoldText = true
            }
            val xPos = width / 2 - paint.measureText(letters[i]) / 2
            val yPos = singleHeight * i + singleHeight
            canvas.drawText(letters[i], xPos, yPos.toFloat(), paint)
            // Reset clears the highlight colour and bold, which is why colour, antialiasing and
            // size are set again each pass.
            paint.reset()
        }
    }

    interface OnTouchingLetterChangedListener {
        fun onLetterChanged(s: String)
    }
}
