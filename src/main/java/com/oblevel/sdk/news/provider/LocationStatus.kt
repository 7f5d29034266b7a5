package com.oblevel.sdk.news.provider

/**
 * The state of the city lookup. ACTIVITY_SUCCESS is a lookup that the city page asked for.
 */
enum class LocationStatus {
    INIT, POSITIONING, SUCCESS, FAILED, ACTIVITY_SUCCESS
}
