package com.oblevel.sdk.news.data.api;

import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest;
import com.oblevel.sdk.news.data.model.oblevel.OblevelBaiduRequest;
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsActionRequest;
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse;
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsListConfigRequest;
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsResponse;
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsTokenResponse;
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse;
import com.oblevel.sdk.news.data.model.oblevel.OblevelTokenRequest;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so they resolve relative to the Retrofit base URL. Each call
 * resolves to a raw Response, so callers can check the HTTP status before reading the body.
 */
public interface OblevelApi {
    @POST("newslistconfig")
    Object fetchNewsListConfig(@Body OblevelNewsListConfigRequest request, Continuation<? super Response<OblevelNewsConfigResponse>> continuation);

    @POST("newstoken")
    Object fetchNewsToken(@Body OblevelTokenRequest request, Continuation<? super Response<OblevelNewsTokenResponse>> continuation);

    @POST("baidunews")
    Object postBaiduNews(@Body OblevelBaiduRequest request, Continuation<? super Response<OblevelNewsResponse>> continuation);

    @POST("adveraction")
    Object postAdAction(@Body OblevelAdActionRequest request, Continuation<? super Response<OblevelResponse>> continuation);

    @POST("newsaction")
    Object postNewsAction(@Body OblevelNewsActionRequest request, Continuation<? super Response<OblevelResponse>> continuation);
}
