/*
 * Declares the Retrofit endpoints for cinemas, movies, showtimes, movie bookmarks and booking
 * logs. Each returns an RxJava 1 Observable that sends the request when subscribed. Every path is
 * an absolute URL, so it overrides the configured base URL, and the booking log goes to a separate
 * collector host. Methods wrapped in Response give access to status and headers and deliver error
 * codes as values, while the bare types turn non-2xx replies into errors.
 */
package com.solnevel.android.restfulapi.movie.api;

import com.solnevel.android.restfulapi.movie.model.MovieBooking;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Response;

import rx.Observable;

public interface MovieApi {

    /**
     * Lat and lng are boxed so a caller can pass null, and Retrofit then leaves that query
     * parameter out; a null adType likewise drops the Accept-Ad header.
     */
    @GET("https://api.example/v4.5/cinemas")
    Observable<Response<List<Object>>> getCinemas(@Header("Accept-Ad") String adType,
                                                  @Query("offset") int offset,
                                                  @Query("limit") int limit,
                                                  @Query("lat") Double lat,
                                                  @Query("lng") Double lng);

    /**
     * This overload sends neither the Accept-Ad header nor coordinates.
     */
    @GET("https://api.example/v4.5/cinemas")
    @Deprecated
    Observable<Response<List<Object>>> getCinemas(@Query("offset") int offset,
                                                  @Query("limit") int limit);

    @GET("https://api.example/v4.5/cinemas/{id}")
    Observable<Response<Object>> getCinema(@Header("Accept-Ad") String adType,
                                           @Path("id") int cinemaId);

    @GET("https://api.example/v4.5/movies")
    Observable<Response<List<Object>>> getMovies(@Header("Accept-Ad") String adType,
                                                 @Query("offset") int offset,
                                                 @Query("limit") int limit,
                                                 @Query("type") int layoutType);

    @GET("https://api.example/v4.5/movies/{id}")
    Observable<Response<Object>> getMovie(@Header("Accept-Ad") String adType,
                                          @Path("id") int movieId);

    /**
     * Any of the three arguments may be null to omit that filter from the query string.
     */
    @GET("https://api.example/v4.5/sessions")
    Observable<List<Object>> getMovieSessions(@Query("date") String date,
                                              @Query("cinema") Integer cinemaId,
                                              @Query("movie") Integer movieId);

    @GET("https://api.example/v4.5/cinemas/{id}/movies")
    Observable<List<Object>> getMoviesByCinema(@Path("id") int id);

    /**
     * The Void result carries no body, so only completion or error tells the caller how the call
     * went.
     */
    @POST("https://api.example/v4.5/movies/{id}/want")
    Observable<Void> bookmarkMovie(@Path("id") int id);

    @POST("https://api.example/v4.5/movies/{id}/unwant")
    Observable<Void> unBookmarkMovie(@Path("id") int id);

    @POST("https://collector.example/api/v1.0/log/moviebooking")
    Observable<Void> postMovieBooking(@Body MovieBooking movieBooking);

}
