/* Stand-in for the GDT (Tencent) ad SDK, com.qq.e: one plain native video ad (pattern type 2). */
package com.qq.e.ads.nativ;

public class NativeMediaADData extends NativeADDataRef {
    NativeMediaADData(String posId, int index) {
        super(posId, index, 2);
    }
}
