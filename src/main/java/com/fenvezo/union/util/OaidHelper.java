package com.fenvezo.union.util;

import android.content.Context;

/** The OAID; the SDK reads none synchronously here, so it gives "". */
public class OaidHelper {
    public static String getOaid(Context context) {
        return "";
    }
}
