/*
 * Paints a rounded bubble body with a curved tail as the background of a RelativeLayout, and aims
 * the tail by mirroring the layout. onDraw always builds the tail at the bottom edge, arrowOffset
 * pixels from the left. It then flips the whole layout with scaleX and scaleY according to
 * horizontalSide and verticalSide. Each child is flipped the same way, so child content is
 * mirrored twice and reads normally. The popup controller sets both sides and the offset before
 * the bubble is shown.
 */
package com.oblevel.sdk.news.view.popwindow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.oblevel.sdk.news.R

/**
 * 描述：带气泡提示框的布局
 */
class BubbleLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr) {

    // 箭头的方向
    var horizontalSide: Int = ArrowDirection.RIGHT
    /**
     * Compared only against the constants in ArrowDirection and VerticalArrowDirection; any other
     * value leaves the current scale unchanged.
     */
    var verticalSide: Int = VerticalArrowDirection.BOTTOM
    //箭头距离View开始位置
    var arrowOffset: Int = 20
    private lateinit var bubblePath: Path
    private lateinit var arrowPath: Path
    private lateinit var paint: Paint

    init {
        bubblePath = Path()
        arrowPath = Path()
        paint = Paint()
        setBackgroundColor(Color.TRANSPARENT)
        paint.color = context.resources.getColor(R.color.oblevel_background)
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

   override fun onDraw(canvas: Canvas) {
        //绘制箭头的占的空间大小
       val arrowSpace = 50f
       //绘制圆角的半径
       val radius = 20f
        // The body fills the view except for a 50px strip at the bottom, which holds the tail.
        val rect = RectF(0f, 0f, measuredWidth.toFloat(), (measuredHeight - arrowSpace))
        bubblePath.addRoundRect(rect, radius, radius, Path.Direction.CW)

        arrowPath.moveTo(arrowOffset.toFloat(), measuredHeight - arrowSpace)
        // The tail starts on the body's bottom edge at arrowOffset, is pulled down toward the
        // view's bottom, and returns to the edge 50px further right. With offset 20, it spans x 20
        // to 70.
        arrowPath.cubicTo(arrowOffset.toFloat(), measuredHeight.toFloat(), arrowOffset.toFloat(), measuredHeight - arrowSpace, arrowOffset + arrowSpace, measuredHeight - arrowSpace)
        bubblePath.addPath(arrowPath)
        canvas.drawPath(bubblePath, paint)

        // Each case sets the layout's own scale and repeats it on the children. RIGHT with TOP
        // leaves everything unflipped, and RIGHT with BOTTOM flips vertically, so the tail ends up
        // at the top.
        if (horizontalSide == ArrowDirection.RIGHT && verticalSide == VerticalArrowDirection.TOP) {
            scaleX = 1f
            scaleY = 1f
            scaleChildren(1f, 1f)
        } else if (horizontalSide == ArrowDirection.RIGHT && verticalSide == VerticalArrowDirection.BOTTOM) {
            scaleX = 1f
            scaleY = -1f
            scaleChildren(1f, -1f)
        } else if (horizontalSide == ArrowDirection.LEFT && verticalSide == VerticalArrowDirection.TOP) {
            scaleX = -1f
            scaleY = 1f
            scaleChildren(-1f, 1f)
        } else if (horizontalSide == ArrowDirection.LEFT && verticalSide == VerticalArrowDirection.BOTTOM) {
            scaleX = -1f
            scaleY = -1f
            scaleChildren(-1f, -1f)
        }
    }

    /**
     * Children take the same factors, so their flip cancels the parent's and their text is not
     * mirrored or upside down.
     */
    private fun scaleChildren(scaleXValue: Float, scaleYValue: Float) {
        for (i in 0 until childCount) {
            getChildAt(i).scaleX = scaleXValue
            getChildAt(i).scaleY = scaleYValue
        }
    }

    object ArrowDirection {
        const val LEFT = 2
        const val RIGHT = 3
    }

    object VerticalArrowDirection {
        const val TOP = 1
        const val BOTTOM = 4
    }
}
