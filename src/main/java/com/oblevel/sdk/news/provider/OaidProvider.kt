package com.oblevel.sdk.news.provider

/**
 * Set by the host with OblevelNewsSdk.setOaidProvider; answers the device's OAID, or null.
 */
interface OaidProvider {
    fun getOaid(callback: ResultCallback)
}
