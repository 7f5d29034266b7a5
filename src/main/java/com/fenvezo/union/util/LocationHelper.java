/*
 * Holds one Context for the whole process and reads the last position the platform has cached. The
 * network provider is tried first, and the GPS provider only when the network provider gives null.
 * No new fix is requested, so a device with no cached fix yields null.
 */
package com.fenvezo.union.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;

    private LocationHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            // The first caller's Context is kept for every later call, and a context passed after
            // that is ignored.
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /** The last known network or GPS position, or null without one or without the permission. */
    public Location getLocation() {
        if (!AdHttpUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }
}
