package com.fenvezo.union.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceIdHelper {
    /** The device id of the given SIM slot, or null when the platform gives none. */
    public static String getDeviceId(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return Build.VERSION.SDK_INT >= 23 ? tm.getDeviceId(slot) : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
