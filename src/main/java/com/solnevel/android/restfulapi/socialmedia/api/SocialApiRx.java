/*
 * Declares the social and homepage-feed endpoints as a Retrofit interface whose RxJava Observables
 * run one HTTP call per subscription. Every path is an absolute URL, so it overrides any base URL
 * the Retrofit instance was built with. The writer follow, like and notify calls go to one host,
 * while the feed, dislike and column suggestion calls go to another.
 */
package com.solnevel.android.restfulapi.socialmedia.api;

import com.solnevel.android.restfulapi.common.model.LikeRequest;
import com.solnevel.android.restfulapi.socialmedia.model.Dislike;
import com.solnevel.android.restfulapi.socialmedia.model.Notify;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface SocialApiRx {
    /**
     * Methods typed Observable<Void> expect no usable body, and a non-2xx status reaches the
     * subscriber as an error rather than as a value.
     */
    @POST("https://news.portal.example/api/v5.3/social/writers/{writer_user_id}/follow")
    Observable<Void> follow(@Path("writer_user_id") int writer_user_id);

    @POST("https://news.portal.example/api/v5.3/social/writers/{writer_user_id}/unfollow")
    Observable<Void> unfollow(@Path("writer_user_id") int writer_user_id);

    @POST("https://news.portal.example/api/v5.3/socials/{id}/praise")
    Observable<Void> like(@Path("id") int social_id, @Body LikeRequest likeRequest);

    @POST("https://news.portal.example/api/v5.3/social/writers/{writer_id}/notify")
    Observable<Void> notify(@Path("writer_id") int writer_id, @Body Notify notify);

    @POST("https://activity.portal.example/api/v1.0/homepage/feeds/dislike")
    Observable<Void> postDislike(@Body Dislike dislike);

    /**
     * Returns the raw Response so callers can read the status and headers even on a non-2xx reply.
     * The boolean is sent as true or false. A null header value drops that header, and Retrofit
     * rejects a null key or value in the query map.
     */
    @GET("https://activity.portal.example/api/v1.0/homepage/feeds")
    Observable<Response<Object>> getHomepageFeeds(@Query("first_query") boolean profileCustomized,
                                            @Query("direction") int homepageFeedsDirection,
                                            @Query("time") long homepageFeedsTimestamp,
                                            @QueryMap Map<String, String> query,
                                            @Header("Accept-Ad") String accept_ad,
                                            @Header("Accept-TOPIC") String accept_topic);

    @GET("https://news.portal.example/api/v5.3/social/writers/{writer_id}/socials")
    Observable<List<Object>> getSocialDetailsByWriterId(@Path("writer_id") int writer_id,
                                                 @Query("offset") int offset,
                                                 @Query("limit") int limit);

    /**
     * A null traceId leaves trace_id out of the query string, while the Accept-Ad header is
     * skipped if null.
     */
    @GET("https://news.portal.example/api/v5.3/socials/{id}")
    Observable<Response<Object>> getSocialDetail(@Header("Accept-Ad") String accept_ad, @Path("id") int id, @Query("trace_id")  String traceId);

    @GET("https://activity.portal.example/api/v1.0/homepage/suggest_columns")
    Observable<List<Object>> getSuggestColums();

    @GET("https://news.portal.example/api/v5.3/social/writers/{id}")
    Observable<Object> getSocialWriter(@Path("id") int id);
}
