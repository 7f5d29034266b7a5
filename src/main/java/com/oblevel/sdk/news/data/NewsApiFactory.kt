/*
 * Each invoke builds a fresh Retrofit instance and service proxy with the same base URL and
 * converter as the long-timeout factory, but routes calls through the short-timeout HTTP client.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.api.BytedanceApi
import com.oblevel.sdk.news.utils.SdkGlobals
import retrofit2.Retrofit

object NewsApiFactory: () -> BytedanceApi {
    override fun invoke(): BytedanceApi =
        Retrofit.Builder()
            .baseUrl("https://open.snssdk.com/")
            .callFactory(SdkGlobals.instance.shortTimeoutClient)
            .addConverterFactory(SdkGlobals.instance.gsonConverterFactory)
            .build()
            .create(BytedanceApi::class.java)

}
