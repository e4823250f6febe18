/*
 * Wraps the review endpoints as Observables, picking the group or default endpoint from the
 * business line. Each call makes a new BaseApi through ApiClient.create. The work runs on the
 * RxJava io scheduler and its results arrive on the Android main thread. As with Retrofit's Rx
 * calls, no request goes out until someone subscribes.
 */
package com.solnevel.living.review;

import com.solnevel.living.api.BaseApi;
import com.solnevel.living.api.requests.LikeRequest;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ReviewRequests {

  // Business line 5 uses the group endpoints
  static Observable<Response<CompositeReview>> fetchCompositeReview(int businessLine, int relatedId) {
    Observable<Response<CompositeReview>> call = businessLine == 5
        ? ApiClient.create(BaseApi.class).getGroupCompositeReviewDetails(relatedId)
        : ApiClient.create(BaseApi.class).getCompositeReviewDetails(relatedId);
    return call.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * reviewId names the review to like; likeRequest is the body sent with it.
   */
  static Observable<Void> likeReview(int businessLine, int reviewId, LikeRequest likeRequest) {
    Observable<Void> likeCall = businessLine == 5
        ? ApiClient.create(BaseApi.class).postGroupLikeReview(reviewId, likeRequest)
        : ApiClient.create(BaseApi.class).postLikeReview(reviewId, likeRequest);
    return likeCall.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * Sends a Review built by Review.createReview and emits the Review the server returns.
   */
  static Observable<Review> postReview(int businessLine, Review review) {
    Observable<Review> call = businessLine == 5
        ? ApiClient.create(BaseApi.class).postGroupReview(review)
        : ApiClient.create(BaseApi.class).postReview(review);

    return call.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }
}
