/*
 * Declares Retrofit calls with absolute URLs, which override the client's base URL; each returns
 * an RxJava Observable that runs the request on subscription. Methods wrapped in Response hand
 * back status and headers along with the body, instead of the body alone.
 */
package com.solnevel.android.restfulapi.poi.api;

import com.solnevel.android.restfulapi.common.model.Photo;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Response;

import rx.Observable;

public interface HomeServiceApi {

    /**
     * Map entries plus offset and limit all become query parameters, so a map key named offset or
     * limit would be sent twice.
     */
    @GET("https://homeservice.app.example/api/v4.5/homeservices")
    Observable<Response<List<Object>>> getHomeServices(
            @Header("Accept-Ad") String acceptAd,
            @QueryMap Map<String, String> queryMap,
            @Query("offset") int i,
            @Query("limit") int poiLimit
    );

    @GET("https://homeservice.app.example/api/v4.5/homeservices/{id}/photos")
    Observable<List<Photo>> getPhotos(
            @Path("id") String id
    );

    @GET("https://homeservice.app.example/api/v4.5/homeservices/{id}")
    Observable<Response<Object>> getPoi(
            @Header("Accept-Ad") String acceptAd,
            @Path("id") String id
    );

    @GET("https://homeservice.app.example/api/v4.5/suggestions")
    Observable<List<Object>> getSuggestions(
            @QueryMap Map<String, String> queryMap
    );

    /**
     * Reaches the poi host rather than the home-service one, and sends a fixed header instead of
     * taking parameters.
     */
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    @GET("https://poi.app.example/api/v4.7/index")
    Observable<List<Object>> getHomeServiceList();

}
