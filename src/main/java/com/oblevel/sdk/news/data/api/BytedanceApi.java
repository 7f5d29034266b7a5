package com.oblevel.sdk.news.data.api;

import com.oblevel.sdk.news.data.model.bytedance.BaseResponse;
import com.oblevel.sdk.news.data.model.bytedance.BytedanceAccessTokenResponse;
import com.oblevel.sdk.news.data.model.bytedance.BytedanceDislikeRequest;
import com.oblevel.sdk.news.data.model.bytedance.BytedanceResponse;
import com.oblevel.sdk.news.data.model.bytedance.BytedanceShowReportRequest;
import com.oblevel.sdk.news.data.model.bytedance.BytedanceVideoResponse;

import java.util.HashMap;
import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface BytedanceApi {
    /**
     * {action} is filled from the action argument, e.g. "click" posts to
     * user/action/log/click/v1/; the fields are sent form-encoded.
     */
    @FormUrlEncoded
    @POST("user/action/log/{action}/v1/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Object postUserActionLog(
        @Path("action") String action,
        @FieldMap Map<String, String> fields,
        Continuation<Response<BaseResponse>> continuation
    );
    
    /**
     * Each map entry becomes a URL query parameter.
     */
    @GET("data/video/url/v1/")
    Object fetchVideoUrl(@QueryMap Map<String, String> query, Continuation<Response<BytedanceVideoResponse>> continuation);

    /**
     * Retrofit converts each value to a string before form encoding, and rejects the call if any
     * key or value is null.
     */
    @FormUrlEncoded
    @POST("access_token/register/wap/v4/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Object registerAccessToken(@FieldMap HashMap<String, Object> query, Continuation<Response<BytedanceAccessTokenResponse>> continuation);
    

    /**
     * Same form-encoded field rules as registerAccessToken.
     */
    @FormUrlEncoded
    @POST("data/stream/v3/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Object fetchStream(@FieldMap HashMap<String, Object> query, Continuation<Response<BytedanceResponse>> continuation);

    /**
     * Query parameters go in the URL while the dislike payload travels as a JSON body.
     */
    @POST("user/action/batch/v1/")
    @Headers("Content-Type: application/json")
    Object reportDislikeBatch(
        @QueryMap Map<String, String> query,
        @Body BytedanceDislikeRequest body,
        Continuation<? super Response<BaseResponse>> continuation
    );

    // POST /user/action/log/show/v1/: reports show events
    @POST("user/action/log/show/v1/")
    @Headers("Content-Type: application/json")
    Object reportShowLog(
        @QueryMap Map<String, String> query,
        @Body BytedanceShowReportRequest body,
        Continuation<? super Response<BaseResponse>> continuation
    );

}
