package com.solnevel.living.review;

import com.solnevel.living.api.BaseApi;
import com.solnevel.living.api.requests.LikeRequest;
import com.solnevel.living.base.network.ApiClient;

import retrofit2.Response;

import rx.c_2;

/**
 * Every method picks the group variant when businessLine is 5, then applies the same two chained
 * calls before returning.
 */
class ReviewRequests {

  // Business line 5 uses the group endpoints
  static c_2<Response<CompositeReview>> fetchCompositeReview(int businessLine, int relatedId) {
    c_2<Response<CompositeReview>> call = businessLine == 5
        ? ApiClient.create(BaseApi.class).getGroupCompositeReviewDetails(relatedId)
        : ApiClient.create(BaseApi.class).getCompositeReviewDetails(relatedId);
    return call.b(rx.e.a_2.e())
        .a(rx.a.b.a_2.a());
  }

  static c_2<Void> likeReview(int businessLine, int reviewId, LikeRequest likeRequest) {
    c_2<Void> likeCall = businessLine == 5
        ? ApiClient.create(BaseApi.class).postGroupLikeReview(reviewId, likeRequest)
        : ApiClient.create(BaseApi.class).postLikeReview(reviewId, likeRequest);
    return likeCall.b(rx.e.a_2.e())
        .a(rx.a.b.a_2.a());
  }


  static c_2<Review> postReview2(int businessLine, Review review2) {
    c_2<Review> call = businessLine == 5
        ? ApiClient.create(BaseApi.class).postGroupReview(review2)
        : ApiClient.create(BaseApi.class).postReview(review2);

    return call.b(rx.e.a_2.e())
        .a(rx.a.b.a_2.a());
  }
}
