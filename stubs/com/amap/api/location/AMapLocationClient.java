/*
 * Stand-in for the AMap location SDK's client (com.amap.api.location): there is no device position
 * here. Once started, it reports on the main thread the city named by the system property
 * stub.amap.city, with errorCode 0, or a non-zero errorCode when the property is not set.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        String city = System.getProperty("stub.amap.city", "");
        final AMapLocation location = new AMapLocation(city.isEmpty() ? 12 : 0, city);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) listener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
