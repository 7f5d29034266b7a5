package com.oblevel.sdk.news.utils;

import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class RandomUtils {
    public static final RandomUtils INSTANCE = new RandomUtils();

    /**
     * 生成非负int随机数
     * @return 生成的随机数
     */
    public final int nextPositiveInt() {
        // Both bounds are inclusive, so results range from 0 to Integer.MAX_VALUE.
        return RangesKt.random(new IntRange(0, Integer.MAX_VALUE), Random.Default);
    }
}
