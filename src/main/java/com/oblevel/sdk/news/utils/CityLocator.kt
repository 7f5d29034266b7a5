/*
 * Works out which city the news UI shows and publishes it, with a location status, through the app
 * view model's LiveData. Two stored preferences hold the chosen city and the last located city,
 * and getCity prefers the chosen one. requestCity either reuses a stored city or asks the host's
 * location provider. The provider's answer arrives in LocationCallback, which trims a unit suffix,
 * stores the result and posts the final status.
 */
package com.oblevel.sdk.news.utils

import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.provider.ResultCallback
import com.oblevel.sdk.news.provider.cityUnit
import com.oblevel.sdk.news.ui.city.LocationBean
import com.oblevel.sdk.utils.LogUtil

object CityLocator {
    private var selectCity: String by PreferenceDelegate("select_city", "")
    private var locationCity: String by PreferenceDelegate("location_city", "")

    fun requestCity(isActivity: Boolean) {
        // An activity request always locates again; otherwise locating runs only when neither
        // preference holds a non-blank city.
        if (isActivity || getCity().isBlank()) {
            // With no provider nothing can be located, so FAILED is posted along with whatever
            // city is stored, which may be empty.
            if (SdkGlobals.locationProvider == null) {
                postState(LocationStatus.FAILED)
            } else {
                postState(LocationStatus.POSITIONING)
                SdkGlobals.locationProvider?.getLocationInfo(LocationCallback(isActivity))
            }
        } else {
            postState(LocationStatus.SUCCESS)
        }
    }

    fun postState(status: LocationStatus, city: String? = null) {
        // A null city falls back to getCity(), so every posted bean has a city string, empty when
        // nothing is stored.
        SdkGlobals.appViewModel.locationLiveData.postValue(LocationBean(city ?: getCity(), status))
    }

    fun getCity(): String {
        return if (selectCity.isNotBlank()) selectCity else if (locationCity.isNotBlank()) locationCity else ""
    }

    fun publishSelectedCity() {
        if (selectCity.isNotBlank()) {
            postState(LocationStatus.SUCCESS, getCity())
        }
    }

    class LocationCallback(private val isActivity: Boolean) : ResultCallback {
        override fun onResult(result: String?) {
            if (result.isNullOrBlank()) {
                postState(LocationStatus.FAILED)
            } else {
                var currentCity: String = result
                // The first unit found anywhere in the string decides the trim: that unit's length
                // in characters is cut from the end, and no later units are checked.
                for (unit in cityUnit) {
                    if (currentCity.contains(unit)) {
                        currentCity = currentCity.substring(0, currentCity.length - unit.length)
                        LogUtil.e("currentCity:$currentCity")
                        break
                    }
                }
                locationCity = currentCity
                // Only non-activity requests fill selectCity, and only when it is blank, so an
                // earlier choice is never overwritten; locationCity is updated on every non-blank
                // result.
                if (!isActivity) {
                    if (selectCity.isBlank()) {
                        selectCity = currentCity
                    }
                }
                LogUtil.e("requestLocation$currentCity")
                postState(
                    if (isActivity) LocationStatus.ACTIVITY_SUCCESS
                    else LocationStatus.SUCCESS, currentCity
                )
            }
        }
    }
}
