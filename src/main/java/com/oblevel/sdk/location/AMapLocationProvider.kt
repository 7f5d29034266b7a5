/*
 * Looks up the current city once through the AMap location SDK and hands it to a ResultCallback.
 * Each getLocationInfo call builds a new client. On the first update, its listener stops and
 * destroys that client, then reports the city, or an empty string when errorCode is nonzero.
 */
package com.oblevel.sdk.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.oblevel.sdk.news.provider.LocationProvider
import com.oblevel.sdk.news.provider.ResultCallback

class AMapLocationProvider(private val context: Context) : LocationProvider {
    override fun getLocationInfo(callback: ResultCallback) {
        val locationClient = AMapLocationClient(context)
        val locationListener = object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation) {
                // 不再定位
                locationClient.stopLocation()
                locationClient.onDestroy()
                if (location.errorCode == 0) {
                    callback.onResult(location.city)
                } else {
                    callback.onResult("")
                }
            }
        }
        locationClient.setLocationListener(locationListener)
        locationClient.startLocation()
    }
}
