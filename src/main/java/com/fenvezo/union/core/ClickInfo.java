/*
 * Holds one touch's coordinates, view size and times, and puts them into a report URL's
 * placeholders.
 */
package com.fenvezo.union.core;

/** Where and how an ad was touched, for the click report macros. */
public class ClickInfo {
    private final int downX, downY, upX, upY, width, height;
    private final long touchTime, showTime;

    public ClickInfo(int downX, int downY, int upX, int upY, int width, int height, long touchTime, long showTime) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
        this.width = width;
        this.height = height;
        this.touchTime = touchTime;
        this.showTime = showTime;
    }

    /**
     * Each placeholder is replaced everywhere it occurs, and any other text is left as is. For
     * example, with a width of 320, "w=__WIDTH__" becomes "w=320". A null url throws
     * NullPointerException.
     */
    public String fillMacros(String url) {
        return url.replace("__DOWN_X__", String.valueOf(downX)).replace("__DOWN_Y__", String.valueOf(downY))
                .replace("__UP_X__", String.valueOf(upX)).replace("__UP_Y__", String.valueOf(upY))
                .replace("__WIDTH__", String.valueOf(width)).replace("__HEIGHT__", String.valueOf(height))
                .replace("__TOUCH_TIME__", String.valueOf(touchTime)).replace("__SHOW_TIME__", String.valueOf(showTime));
    }
}
