package com.fenvezo.union.util;

import android.content.Context;

/** The advertising id (AAID); this build has no advertising-id service, so it gives "". */
public class AaidHelper {
    public static String getAaid(Context context) {
        return "";
    }
}
