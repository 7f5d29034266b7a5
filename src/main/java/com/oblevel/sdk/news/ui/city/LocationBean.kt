/*
 * Pairs a located city name, possibly null, with its location status.
 */
package com.oblevel.sdk.news.ui.city

import com.oblevel.sdk.news.provider.LocationStatus

data class LocationBean(val city: String?, val locationStatus : LocationStatus)
