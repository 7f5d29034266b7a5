/*
 * Builds a white title bar in code. It has back and close buttons on the left, a refresh button on
 * the right, and a thin line along the bottom edge. Each button forwards its click to the callback
 * set by setTitleBarCallback, and clicks made before a callback is set do nothing. All sizes are
 * dp values multiplied by the display density once, in the constructor.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TitleBarView extends FrameLayout {
    public interface TitleBarCallback{
        void onRefresh();
        void onClose();
        void onBack();
    }
    private ImageView closeButton;
    private ImageView refreshButton;
    private ImageView backButton;
    private Paint linePaint;
    private TitleBarCallback callback;

    private float density = 1f;
    private int titleBarHeight = 0;
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int iconPaddingVertical = 0;
    /**
     * ARGB colour: black at alpha 0x20, used for the bottom divider.
     */
    private int lineColor = 0x20000000;

    public TitleBarView(Context activity) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        Resources resources = activity.getResources();
        density = resources.getDisplayMetrics().density;
        // Sizes are truncated to whole pixels. At density 2.0 the bar is 84 px high and each
        // button is 80×84 px; removing 16 px side padding and 18 px vertical padding leaves a
        // 48×48 px icon area. At density 1.5, truncation gives 36×37 instead.
        titleBarHeight = (int) (42 * density);
        buttonWidth = (int) (40 * density);
        buttonHeight = (int) (42 * density);
        paddingLeft = (int) (8 * density);
        paddingRight = (int) (8 * density);
        iconPaddingVertical = (int)(9 * density);
        // Horizontal padding on the bar itself insets every child from both edges.
        setPadding(paddingLeft, 0, paddingRight, 0);
        // getIdentifier looks the drawable up by name in the context's own package and returns 0
        // if no such drawable exists.
        int res = resources.getIdentifier("back", "drawable", activity.getPackageName());
        backButton = new ImageView(activity);
        backButton.setPadding(paddingLeft, iconPaddingVertical, paddingRight, iconPaddingVertical);
        backButton.setImageResource(res);
        // FIT_XY stretches the icon to fill the button's padded area.
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.onBack();
                }
            }
        });
        LayoutParams backLayoutParam = new LayoutParams(buttonWidth, buttonHeight);
        backLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        addView(backButton, backLayoutParam);
        res = resources.getIdentifier("close", "drawable", activity.getPackageName());
        closeButton = new ImageView(activity);
        closeButton.setPadding(paddingLeft, iconPaddingVertical, paddingRight, iconPaddingVertical);
        closeButton.setImageResource(res);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.onClose();
                }
            }
        });
        LayoutParams closeLayoutParam = new LayoutParams(buttonWidth, buttonHeight);
        closeLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        // FrameLayout places children at the same origin, so a left margin of one button width
        // puts close directly to the right of back.
        closeLayoutParam.leftMargin = buttonWidth;
        addView(closeButton, closeLayoutParam);
        res = resources.getIdentifier("refrush", "drawable", activity.getPackageName());
        refreshButton = new ImageView(activity);
        refreshButton.setImageResource(res);
        refreshButton.setPadding(paddingLeft, iconPaddingVertical, paddingRight, iconPaddingVertical);
        refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.onRefresh();
                }
            }
        });
        LayoutParams layoutParam = new LayoutParams(buttonWidth, buttonHeight);
        // Right gravity pins refresh to the right edge, inside the bar's right padding.
        layoutParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(refreshButton, layoutParam);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
    }

    /**
     * Returns the 42 dp height computed in the constructor. The view does not apply this value to
     * its own layout params.
     */
    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    public void setTitleBarCallback(TitleBarCallback callback){
        this.callback = callback;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Drawing after the children puts the line over them. The line runs along the last pixel row,
     * so in an 84 px tall view it is drawn at y = 83.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float height = h - 1;
        canvas.drawLine(0, height, w, height, linePaint);
    }

}
