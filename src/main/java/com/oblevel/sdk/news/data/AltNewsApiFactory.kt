/*
 * Builds a Retrofit client for the news API that uses the shared long-timeout HTTP client and Gson
 * converter; because it is a no-argument function object, it can be handed straight to lazy.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.news.data.api.BytedanceApi
import com.oblevel.sdk.news.utils.SdkGlobals
import retrofit2.Retrofit

object AltNewsApiFactory: () -> BytedanceApi {
    override fun invoke(): BytedanceApi {
        return Retrofit.Builder()
            .baseUrl("https://open.snssdk.com/")
            .callFactory(SdkGlobals.instance.longTimeoutClient)
            .addConverterFactory(SdkGlobals.instance.gsonConverterFactory)
            .build()
            .create(BytedanceApi::class.java)

    }
}
