/*
 * Declares point-of-interest, category, service, favorite and address endpoints as Retrofit calls
 * returning RxJava Observables, spread over two API versions and a separate favorites host. Most
 * bodies are typed as Object, so decoding into concrete types falls to callers; methods wrapped in
 * Response also expose status and headers.
 */
package com.solnevel.android.restfulapi.poi.api;

import com.solnevel.android.restfulapi.poi.model.Address;
import com.solnevel.android.restfulapi.poi.model.PoiFavorite;
import com.solnevel.android.restfulapi.poi.model.ServicePost;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Response;

import rx.Observable;

public interface PoiApi {

    /**
     * The one-argument getPoi uses the newer version path and yields only the body; the overload
     * below uses the older path, sends Accept-Ad and keeps the Response.
     */
    @GET("https://poi.app.example/api/v4.8/pois/{id}")
    Observable<Object> getPoi(
            @Path("id") String id
    );

    @GET("https://poi.app.example/api/v4.7/pois/{id}")
    Observable<Response<Object>> getPoi(
            @Header("Accept-Ad") String acceptAd,
            @Path("id") String id
    );

    @GET("https://poi.app.example/api/v4.7/service-pages")
    Observable<Response<Object>> getServicePages(
            @Header("Accept-Ad") String acceptAd,
            @Query("type") int i
    );

    /**
     * This and the next two methods share URL and parameters exactly, so whatever filtering they
     * do comes only from the entries the caller puts in queryMap.
     */
    @GET("https://poi.app.example/api/v4.7/pois")
    Observable<Response<List<Object>>> getPois(
            @Header("Accept-Ad") String acceptAd,
            @QueryMap Map<String, String> queryMap,
            @Query("offset") int i,
            @Query("limit") int poiLimit
    );

    @GET("https://poi.app.example/api/v4.7/pois")
    Observable<Response<List<Object>>> getPoisDetailPostalCode(
            @Header("Accept-Ad") String acceptAd,
            @QueryMap Map<String, String> queryMap,
            @Query("offset") int i,
            @Query("limit") int poiLimit
    );

    @GET("https://poi.app.example/api/v4.7/pois")
    Observable<Response<List<Object>>> getPoisDetailBrandId(
            @Header("Accept-Ad") String acceptAd,
            @QueryMap Map<String, String> queryMap,
            @Query("offset") int i,
            @Query("limit") int poiLimit
    );

    @GET("https://poi.app.example/api/v4.7/suggestions")
    Observable<List<Object>> getSuggestions(
            @QueryMap Map<String, String> queryMap
    );

    @GET("https://poi.app.example/api/v4.7/categories")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<Response<List<Object>>> getCategories(
            @Header("Accept-Ad") String acceptAd
    );

    /**
     * Liking and unliking post the same PoiFavorite body, differing only by the delete path
     * segment.
     */
    @POST("https://api.app.example/v4.5/favorites")
    Observable<Void> likePoi(
            @Body PoiFavorite poiFavorite
    );

    @POST("https://api.app.example/v4.5/favorites/delete")
    Observable<Void> unLikePoi(
            @Body PoiFavorite poiFavorite
    );

    /**
     * The argument is sent as the postcode query parameter.
     */
    @GET("https://poi.app.example/api/v4.8/position/address")
    Observable<Address> getAddress(
            @Query("postcode") String register
    );

    @GET("https://poi.app.example/api/v4.7/pois/{id}/photos")
    Observable<Object> getPhotos(
            @Path("id") String id
    );

    @POST("https://poi.app.example/api/v4.7/pois/business")
    Observable<Void> postService(
            @Body ServicePost servicePost
    );

    /**
     * All four values are primitives, so each is sent on every call.
     */
    @GET("https://poi.app.example/api/v4.7/services")
    Observable<Object> getServiceList(
            @Query("service_type_id") int serviceTypeId,
            @Query("seed") long seed,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    @GET("https://poi.app.example/api/v4.7/services/{id}")
    Observable<Object> getServiceDetail(
            @Path("id") int id
    );

    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    @GET("https://poi.app.example/api/v4.7/pois/business/categories")
    Observable<List<Object>> getPoiHomeCategories();

    /**
     * The map is typed String to Object, so each value is turned into query text by Retrofit's
     * string conversion; unlike getPois, there is no limit parameter.
     */
    @GET("https://poi.app.example/api/v4.8/pois")
    Observable<List<Object>> getClassifyPois(
            @QueryMap Map<String, Object> queryMap,
            @Query("offset") int i,
            @Query("seed") long poiSeed
    );

    /**
     * Sends both the fixed header and the caller's Accept-Ad header.
     */
    @GET("https://poi.app.example/api/v4.8/index")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<Response<List<Object>>> getPoiHome(
            @Header("Accept-Ad") String acceptAd
    );

    @GET("https://poi.app.example/api/v4.8/pois/quick-screening")
    Observable<List<Object>> getQuickScreening(
            @Query("category") int category
    );

    @GET("https://poi.app.example/api/v4.8/pois/recommend")
    Observable<List<Object>> getRecommendPoi(
            @Query("category") int category
    );

    @GET("https://poi.app.example/api/v4.8/pois/filters")
    Observable<Object> getFiltersPoi(
            @Query("category") int category
    );

    @GET("https://poi.app.example/api/v4.7/pois/shoplistfilters")
    Observable<Object> getShopListFilters(
            @Query("postal_code") String postalCode
    );

    /**
     * lat and lng are boxed, so a null leaves that coordinate out of the query rather than sending
     * zero.
     */
    @GET("https://poi.app.example/api/v4.7/pois/outlets")
    Observable<List<Object>> getLotteryOutlets(
            @Query("draw_id") int drawId,
            @Query("lat") Double lat,
            @Query("lng") Double lng
    );

    @GET("https://poi.app.example/api/v4.7/filters")
    @Headers("Solnevel-Remove-Last-Known-Location: 1")
    Observable<Object> getFilters();
}
