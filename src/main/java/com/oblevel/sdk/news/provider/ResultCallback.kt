package com.oblevel.sdk.news.provider

/**
 * The answer of a provider: a city name or an OAID, null or blank when there is none.
 */
interface ResultCallback {
    fun onResult(result: String?)
}
