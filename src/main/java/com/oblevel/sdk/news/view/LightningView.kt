/*
 * Draws a moving gradient sheen over the view's area and sweeps it diagonally, over and over,
 * while running. onSizeChanged builds the gradient shader and its translation matrix once the view
 * first has a non-zero size. The animator then shifts that matrix each frame and invalidates, and
 * onDraw paints the bounds rectangle with the shader, in LIGHTEN mode, only while running.
 * Starting is tied to layout: a global layout listener starts the animator on the first layout
 * after setAutoRun(true), and stop cancels the animator and removes the listener.
 */
package com.oblevel.sdk.news.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator

open class LightningView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var shader: Shader? = null
    private var matrix: Matrix? = null
    /**
     * Captured once, when the view first has a size. While it is still 0, every size change tries
     * again; after that, later size changes are ignored.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var translateX = 0F
    private var translateY = 0F
    private var running = false

    private var autoRun = false

    private var bounds: Rect = Rect()
    private var paint: Paint = Paint()

    /**
     * Runs one sweep every 2 seconds, forever, at constant speed.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            val fraction = it.animatedValue as Float
            //从左移到到右
            translateX = width * 4 * fraction - 2 * width
            translateY =  height * fraction
            matrix?.setTranslate(translateX, translateY)
            shader?.setLocalMatrix(matrix)
            // Forces onDraw to repaint with the shifted shader on every animation frame.
            invalidate()
        }
    }

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null


    init {
        // autoRun is set by setAutoRun after construction, so it is read at layout time: the first
        // layout with auto-run on starts the sweep.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Until autoRun is true, the listener stays registered and checks again on every
                // layout pass.
                if (autoRun) {
                    // The listener removes itself before starting, so the animator starts only
                    // once and not again on later layouts.
                    this@LightningView.viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)
                    running = true
                    animator.start()
                }
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Removes the auto-start listener so that a later layout cannot restart the sweep. It then
     * cancels the animator and redraws without the sheen if the sweep was running.
     */
    fun stop() {
        if (layoutListener != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        if (running) {
            running = false
            animator.cancel()
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // matrix stays null until a non-zero size has been seen, so nothing is drawn before the
        // shader exists.
        if (running && matrix != null) {
            canvas.drawRect(bounds, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Keeps the drawn rectangle matched to the measured size.
        bounds.set(0, 0, measuredWidth, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if( width == 0) {
            width = getWidth()
            height = getHeight()
            if (width > 0) {
                // The gradient runs from the top-left corner to (width/2, height) through five
                // stops and clamps beyond its ends.
                shader = LinearGradient(0F, 0F, (width / 2).toFloat(), height.toFloat(), intArrayOf(0x00ffffff, 0x73ffffff,
                    0x00ffffff, 0x99ffffff.toInt(), 0x00ffffff), floatArrayOf(0.2F, 0.35F, 0.5F, 0.7F, 1F),
                    Shader.TileMode.CLAMP
                )
                paint.shader = shader
                // LIGHTEN lets the sheen only brighten what is already drawn beneath it.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
                matrix = Matrix()
                // Places the gradient at x = -2*width, the same x the animator uses at fraction 0.
                matrix?.setTranslate(-2 * width.toFloat(), height.toFloat())
                shader?.setLocalMatrix(matrix)
                bounds.set(0, 0, w, h)
            }
        }
    }

    /**
     * Only read by the layout listener, so it takes effect at the next global layout, and only if
     * stop has not removed that listener.
     */
    fun setAutoRun(autoRun: Boolean) {
        this.autoRun = autoRun
    }
}
