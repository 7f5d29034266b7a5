package com.oblevel.sdk.news.utils

import okhttp3.Interceptor
import okhttp3.Response

/**
 *   Okhttp拦截器
 *
 *   获取响应Header的addr数据并保存
 */
class AddrHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response = chain.proceed(request)
        // Only successful responses under this API prefix are used. A non-blank addr header
        // replaces SdkGlobals.clientIp, and the response is returned unchanged.
        if (response.isSuccessful && request.url.toString()
                .startsWith("https://ifapi.newsfeed.example:7820/api/")
        ) {
            response.headers["addr"]?.let {
                if (it.isNotBlank()) {
                    SdkGlobals.clientIp = it
                }
            }
        }
        return response
    }
}
