/*
 * Retrofit declarations for shared backend calls, each returning an RxJava 1 Observable that sends
 * its request when subscribed. Annotated paths are absolute URLs, so any configured base URL is
 * bypassed, while downloadImage and requestUrl take the full address at call time. Several
 * responses are typed Object or List<Object>, leaving their shape to the configured converter.
 */
package com.solnevel.android.restfulapi.common.api;

import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.common.model.SolnevelConfig;
import com.solnevel.android.restfulapi.common.model.RatingPost;
import com.solnevel.android.restfulapi.common.model.ScanResult;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface CommonApi {

    /* 启动配置 */
    @GET("https://homepage.service.example/api/v4.5/activities?type=3")
    Observable<List<Object>> getLaunchConfigs();

    /* 主屏背景 */
    @GET("https://homepage.service.example/api/v4.5/activities?type=1")
    Observable<List<Object>> getHomePageBackgroundImage();

    /* 配置 */
    @GET("https://www.service.example/app/v1.2/config")
    Observable<SolnevelConfig> getSolnevelConfig(@Query("source") int source);

    /**
     * Same endpoint as the overload above, but the source query parameter is left out of the URL
     * entirely.
     */
    @GET("https://www.service.example/app/v1.2/config")
    Observable<SolnevelConfig> getSolnevelConfig();

    /* 天气 */
    @GET("https://homepage.service.example/api/v4.5/weather-forecast")
    Observable<Object> getWeather(@Query("lat") Double latitude,
                           @Query("lng") Double longitude);

    /* 上传 */
    @POST("https://image.service.example/api/img/upload")
    Observable<Image> uploadImage(@Body RequestBody file);

    /**
     * Adds a resolution query to the upload; Retrofit skips null query values, so passing null
     * sends the same request as the one-argument overload.
     */
    @POST("https://image.service.example/api/img/upload")
    Observable<Image> uploadImage(@Body RequestBody bytes, @Query("resolution") String resolution);

    /* 下载 */
    @Streaming
    @GET
    Observable<ResponseBody> downloadImage(@Url String url);

    /* 是否需要评分 */
    @GET("https://activity.service.example/api/v1.0/ratings/required")
    Observable<Object> getRatingsRequired();

    /* 提交评分 */
    @POST("https://activity.service.example/api/v1.0/ratings")
    Observable<Image> postRatingResult(@Body RatingPost rating);

    /* 扫码 结果反馈 */
    @POST("https://activity.service.example/api/v1.0/scan_feedback")
    Observable<Void> postScanResult(@Body ScanResult scanResult);

    /* 请求URL */
    @GET
    Observable<Void> requestUrl(@Url String url);
}
