package com.oblevel.sdk.news.utils;

import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class RandomUtils {
    public static final RandomUtils INSTANCE = new RandomUtils();
    /** 0 to 65535, the values a 16-bit unsigned number takes. */
    public static final IntRange SIXTEEN_BIT_POSITIVE = new IntRange(0, 65535);

    /**
     * 生成非负int随机数
     * @return 生成的随机数
     */
    public static int nextPositiveInt() {
        // Both bounds are inclusive, so results range from 0 to Integer.MAX_VALUE.
        return RangesKt.random(new IntRange(0, Integer.MAX_VALUE), Random.Default);
    }
}
