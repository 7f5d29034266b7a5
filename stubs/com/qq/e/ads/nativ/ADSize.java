/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: the size (dp) asked of a template ad; <= 0 fills or wraps. */
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
