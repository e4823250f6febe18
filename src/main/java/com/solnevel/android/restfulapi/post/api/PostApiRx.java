/*
 * Declares a single Retrofit GET call that returns an RxJava Observable of a raw object list,
 * paged by offset and limit.
 */
package com.solnevel.android.restfulapi.post.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import java.util.List;

public interface PostApiRx {

    @GET("https://activity.app.example/api/v1.0/mypost")
    Observable<List<Object>> getPropertyItems(@Query("offset") int offset,@Query("limit") int limit);
}
