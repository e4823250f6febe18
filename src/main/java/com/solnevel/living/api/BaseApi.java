package com.solnevel.living.api;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.base.notification.model.NotificationTopic;
import com.solnevel.living.api.requests.LikeRequest;
import com.solnevel.living.base.model.SolnevelPhoto;
import com.solnevel.living.base.notification.model.NotificationTopicRegister;
import com.solnevel.living.review.CompositeReview;
import com.solnevel.living.review.CompositeReviews;
import com.solnevel.living.review.Review;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface BaseApi {

    /**
     * Synchronous: the client's 401 handler calls it and waits for the new token.
     */
    @POST("https://user.portal.example/api/v4.5/refresh_token")
    Call<Token> refreshToken(@Body Token token);

    /**
     * Registers the push token for the topics listed; the server replaces what it held.
     */
    @POST("https://user.portal.example/api/v4.5/notification/topics")
    Observable<Void> subscribeTopic(@Body NotificationTopicRegister register);

    @POST("https://user.portal.example/api/v4.5/notification/topics")
    Observable<Void> subscribeTopic(@Body NotificationTopicRegister register, @Query("force") boolean force);

    /**
     * The topics the server holds for this push token.
     */
    @GET("https://user.portal.example/api/v4.5/notification/topics")
    Observable<List<NotificationTopic>> getSubscribedTopics(@Query("notification_id") String notificationId);

    /**
     * The reviews of one item (relatedId) of a business line, newest first, each with its replies;
     * a highlighted review comes first.
     */
    @GET("https://review.api.example/api/v1.0/reviews")
    Observable<List<Review>> getReviews(@Query("business_line") int businessLine, @Query("source") int source,
                                        @Query("related_id") int relatedId, @Query("offset") int offset,
                                        @Query("limit") int limit);

    @GET("https://review.api.example/api/v1.0/reviews")
    Observable<List<Review>> getReviews(@Query("business_line") int businessLine, @Query("source") int source,
                                        @Query("related_id") int relatedId, @Query("offset") int offset,
                                        @Query("limit") int limit, @Query("highlight_id") int highlightId);

    /**
     * As getReviews, with the item's header (its text and link).
     */
    @GET("https://review.api.example/api/v1.0/composite_reviews")
    Observable<CompositeReviews> getCompositeReviews(@Query("business_line") int businessLine, @Query("source") int source,
                                                     @Query("related_id") int relatedId, @Query("offset") int offset,
                                                     @Query("limit") int limit);

    @GET("https://review.api.example/api/v1.0/composite_reviews")
    Observable<CompositeReviews> getCompositeReviews(@Query("business_line") int businessLine, @Query("source") int source,
                                                     @Query("related_id") int relatedId, @Query("offset") int offset,
                                                     @Query("limit") int limit, @Query("highlight_id") int highlightId);

    /**
     * One review with its replies and its item's header; 404 when there is none (or it was
     * rejected).
     */
    @GET("https://review.api.example/api/v1.0/composite_reviews/{id}")
    Observable<Response<CompositeReview>> getCompositeReviewDetails(@Path("id") int reviewId);

    /** The same for the anonymous reviews of groups (business line 5). */
    @GET("https://review.api.example/api/v1.0/anonymous/composite_reviews/{id}")
    Observable<Response<CompositeReview>> getGroupCompositeReviewDetails(@Path("id") int reviewId);

    /**
     * A new review (type 1) or reply (type 2); the server's copy comes back. 400 {code: 2} when the
     * user is banned from commenting.
     */
    @POST("https://review.api.example/api/v1.0/reviews")
    Observable<Review> postReview(@Body Review review);

    @POST("https://review.api.example/api/v1.0/anonymous/reviews")
    Observable<Review> postGroupReview(@Body Review review);

    /** Likes (isPraise true) or unlikes a review or reply. */
    @POST("https://review.api.example/api/v1.0/reviews/{id}/praise")
    Observable<Void> postLikeReview(@Path("id") int reviewId, @Body LikeRequest likeRequest);

    @POST("https://review.api.example/api/v1.0/anonymous/reviews/{id}/praise")
    Observable<Void> postGroupLikeReview(@Path("id") int reviewId, @Body LikeRequest likeRequest);

    /** A review photo, to the app's image service; the stored photo (path, url, size) comes back. */
    @POST("https://image.service.example/api/img/upload")
    Observable<SolnevelPhoto> uploadPhoto(@Body RequestBody photo);
}
