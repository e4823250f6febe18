/*
 * Declares the Retrofit endpoints for news lists, single articles, tabs and writers, for reader
 * actions such as like, dislike, share and follow, and for stay-time and video-error logging. Each
 * method returns an RxJava 1 Observable that sends the request on subscription. Absolute URLs
 * override the base URL, and stay-time logs go to a separate collector host. Methods typed with
 * Response expose status and headers and deliver error codes as values, while bare types turn
 * non-2xx replies into errors. Request bodies are the model classes from the news model package.
 */
package com.solnevel.android.restfulapi.news.api;

import com.solnevel.android.restfulapi.common.model.LikeRequest;
import com.solnevel.android.restfulapi.news.model.FollowCollection;
import com.solnevel.android.restfulapi.news.model.NewsStayTime;
import com.solnevel.android.restfulapi.news.model.VideoPlayerError;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.Response;

import rx.Observable;

public interface NewsApiRx {

    /**
     * Each entry of tagsMap becomes an extra query parameter after the fixed ones; Retrofit
     * rejects a null key or value in it, so an empty map is the way to send no tags.
     */
    @GET("https://news.example/api/v5.3/news")
    Observable<Response<List<Object>>> getNewsList(@Header("Accept-Ad") String adType,
                                                   @Query("offset") int offset,
                                                   @Query("limit") int limit,
                                                   @Query("request_from") String menuType,
                                                   @QueryMap Map<String, String> tagsMap);

    /**
     * Same endpoint as getNewsList, but with a fixed selected filter in place of the tag map.
     */
    @GET("https://news.example/api/v5.3/news")
    Observable<Response<List<Object>>> getSelectedNewsList(@Header("Accept-Ad") String adType,
                                                           @Query("offset") int offset,
                                                           @Query("limit") int limit,
                                                           @Query("selected") String selected,
                                                           @Query("request_from") String menuType);

    /**
     * The five getNews overloads all fetch one article from the same path and differ only in which
     * header and query parameters they add; the boolean query is written as true or false.
     */
    @GET("https://news.example/api/v5.3/news/{id}")
    Observable<Response<Object>> getNews(@Header("Accept-Ad") String adType,
                                         @Path("id") int newsId,
                                         @Query("exclude_popular_news") boolean isExcludePopularNews);

    /**
     * Null tracking strings are left out of the URL, so callers can pass only the ones they have.
     */
    @GET("https://news.example/api/v5.3/news/{id}")
    Observable<Response<Object>> getNews(@Header("Accept-Ad") String adType,
                                         @Path("id") int newsId,
                                         @Query("track_flag") String trackFlag,
                                         @Query("trace_id") String traceId,
                                         @Query("track_notify") String trackNotify);

    @GET("https://news.example/api/v5.3/news/{id}")
    Observable<Response<Object>> getNews(@Header("Accept-Ad") String adType,
                                         @Path("id") int newsId);

    /**
     * This overload and the next one send no Accept-Ad header at all.
     */
    @GET("https://news.example/api/v5.3/news/{id}")
    Observable<Response<Object>> getNews(@Path("id") int newsId,
                                         @Query("track_flag") String trackFlag,
                                         @Query("trace_id") String traceId,
                                         @Query("track_notify") String trackNotify);

    @GET("https://news.example/api/v5.3/news/{id}")
    Observable<Response<Object>> getNews(@Path("id") int newsId);

    @GET("https://news.example/api/v5.3/writers/{id}/news")
    Observable<List<Object>> getNewsByWriterId(@Path("id") int id,
                                               @Query("offset") int offset,
                                               @Query("limit") int limit);

    @GET("https://news.example/api/v5.3/news/recently")
    Observable<Object> getRecentlyNewsInfo(@Query("interval") long interval,
                                           @Query("selected") String selected);

    @GET("https://news.example/api/v5.3/news/{id}/popular_news")
    Observable<List<Object>> getPopularNewsList(@Path("id") int newsId,
                                                @Query("offset") int offset,
                                                @Query("limit") int limit,
                                                @Query("seed") long randomSeed);

    @GET("https://news.example/api/v5.3/news/personalized")
    Observable<Response<Object>> getPersonalizedNews(@Header("Accept-Ad") String adType,
                                                    @Query("refresh_time") int refreshTime,
                                                    @Query("offset") int offset,
                                                    @Query("limit") int limit);

    /**
     * This fixed header is added only to this call and to getHomepageTabs.
     */
    @GET("https://news.example/api/v5.3/tabs")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<List<Object>> getNewsTabs();

    /**
     * The type filter is fixed inside the URL literal, so this method takes no parameters.
     */
    @GET("https://news.example/api/v5.3/tabs?type=3")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<List<Object>> getHomepageTabs();

    @GET("https://news.example/api/v5.3/news/newspaper")
    Observable<Object> getNewsPaper(@Query("track_notify") String trackNotify);

    @GET("https://news.example/api/v5.3/news/recommended")
    Observable<List<Object>> getRecommendedNews();

    /**
     * Streaming stops Retrofit from buffering the body into memory, so the subscriber must read
     * and close the ResponseBody itself.
     */
    @GET("https://news.example/getIncCss?platform=android")
    @Streaming
    Observable<ResponseBody> getIncCss();

    @GET("https://news.example/api/v5.3/news/periodical")
    Observable<Object> getPeriodicReports();

    // Posts
    @POST("https://news.example/api/v5.3/news/{id}/collection_follow")
    Observable<Void> postCollectionFollow(@Path("id") int newsId,
                                          @Body FollowCollection followCollection);

    /**
     * The like flag travels in the LikeRequest body, whereas dislike below uses a query flag.
     */
    @POST("https://news.example/api/v5.3/news/{id}/praise")
    Observable<Void> postLikeNews(@Path("id") int newsId,
                                  @Body LikeRequest likeRequest);

    /**
     * The dislike state is sent as a true or false query flag, with no request body.
     */
    @POST("https://news.example/api/v5.3/news/{id}/dislike")
    Observable<Void> postDislikeNews(@Path("id") int newsId,
                                     @Query("is_dislike") boolean isDislikeNews);

    @POST("https://news.example/api/v5.3/news/{id}/share")
    Observable<Void> postShareNews(@Path("id") int newsId);

    /**
     * Posted to the collector host rather than the news host, as MovieApi.postMovieBooking is.
     */
    @POST("https://collector.example/api/v1.0/log/news-stay-time")
    Observable<Void> logStayTime(@Body NewsStayTime newsStayTime);

    @POST("https://news.example/api/v5.3/video_play_fail")
    Observable<Void> postVideoPlayerError(@Body VideoPlayerError videoPlayerError);

    @GET("https://news.example/api/v5.3/writers/{id}")
    Observable<Object> getWriter(@Path("id") int writerId);

    /**
     * Follow and unfollow are separate POSTs with no body; the path alone identifies the writer.
     */
    @POST("https://news.example/api/v5.3/writers/{id}/follow")
    Observable<Void> followWriter(@Path("id") int writerId);

    @POST("https://news.example/api/v5.3/writers/{id}/unfollow")
    Observable<Void> unFollowWriter(@Path("id") int writerId);

}
