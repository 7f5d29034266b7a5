/*
 * Mirrors each location update onto ChooseCityActivity. It stores the status, then rewrites row 0:
 * with the city and a refreshed title on success, with the start text while positioning, or with
 * the failure text on failure.
 */
package com.oblevel.sdk.news.ui.city

import android.arch.lifecycle.Observer
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.utils.CityLocator

class CityLocationObserver(private val activity: ChooseCityActivity) : Observer<LocationBean> {

  override fun onChanged(t: LocationBean?) {
    activity.locationStatus = t?.locationStatus
    when (activity.locationStatus) {
      LocationStatus.SUCCESS, LocationStatus.ACTIVITY_SUCCESS -> {
        // A success without a city name changes nothing.
        t?.city?.let {
          activity.showCityTitle(CityLocator.getCity())
          activity.setLocationCityName(it)
        }
      }
      LocationStatus.POSITIONING -> {
        activity.setLocationCityName(activity.resources.getString(R.string.oblevel_location_start))
      }
      LocationStatus.FAILED -> {
        activity.setLocationCityName("未获取到当前位置，点击再次获取")
      }
      else -> {
      }
    }
  }

}
