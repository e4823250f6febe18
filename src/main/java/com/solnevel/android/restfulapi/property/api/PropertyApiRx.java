/*
 * Declares the Retrofit calls behind the property screens: the home feed, new launches, rentals,
 * amenities, address search, likes, and rental posting, editing and photo upload. Every method
 * carries an absolute URL, which Retrofit uses instead of the client's base URL, so requests reach
 * several hosts and API versions. Each returns an RxJava 1 Observable that sends its request on
 * subscription. Methods typed Response<...> deliver non-2xx replies as values, while the others
 * signal them through onError. Most responses are typed Object, so their shape depends on the
 * converter the client is built with.
 */
package com.solnevel.android.restfulapi.property.api;

import com.solnevel.android.restfulapi.common.model.Photo;
import com.solnevel.android.restfulapi.property.model.Amenity;
import com.solnevel.android.restfulapi.property.model.Cover;
import com.solnevel.android.restfulapi.property.model.Property;
import com.solnevel.android.restfulapi.property.model.rental.RentalDetail;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface PropertyApiRx {

    /**
     * The string is sent unchanged as the Accept-Ad header, and a null value leaves the header
     * out.
     */
    @GET("https://property.host.example/api/v4.6/index")
    Observable<Response<Object>> getPropertyHome(
          @Header("Accept-Ad") String bool
    );

    /**
     * Path ids must not be null, because Retrofit throws when it builds the request instead of
     * sending it.
     */
    @GET("https://property.host.example/api/v4.6/newlaunches/{id}/agentprices")
    Observable<List<Object>> getAgentPrices(
          @Path("id") Integer id
    );

    @GET("https://www.host.example/api/v1.6/address/search")
    Observable<List<Object>> getAddress(
          @Query("q") String query
    );

    /**
     * Each map entry becomes one query parameter, and a null key or value makes Retrofit throw.
     */
    @GET("https://property.host.example/api/v4.6/rentals/mapsearch")
    Observable<List<Object>> getRentalMapSearch(
          @QueryMap Map<String, Object> params
    );

    @GET("https://property.host.example/api/v4.6/rentals/suggestions")
    Observable<List<Object>> getRentalSuggest(
          @Query("keyword") String keyword
    );

    @GET("https://property.host.example/api/v4.6/newlaunches/suggest")
    Observable<List<Object>> getNewLaunchSuggest(
          @Query("keyword") String keyword
    );

    @GET("https://property.host.example/api/v4.6/amenities")
    Observable<List<Amenity>> getFeature();

    /**
     * Filters come from the map and paging is passed separately. A null offset or limit is left
     * out of the query, and an offset or limit put in the map as well would be sent twice.
     */
    @GET("https://property.host.example/api/v4.6/newlaunches")
    Observable<List<Object>> getNewLaunches(
          @QueryMap Map<String, Object> params,
          @Query("offset") Integer offset,
          @Query("limit") Integer limit
    );

    @GET("https://property.host.example/api/v4.6/newlaunches/filters")
    @Headers({"Solnevel-Remove-Last-Known-Location: 1"})
    Observable<Object> getNewLaunchFilters();

    @GET("https://property.host.example/api/v4.6/newlaunches/{id}")
    Observable<Object> getNewLaunchDetail(
          @Path("id") Integer id
    );

    /**
     * The body is discarded, so success must be judged from the status code, which is delivered as
     * a value even for errors.
     */
    @POST("https://property.host.example/api/v4.6/newlaunches/{id}/like")
    Observable<Response<Void>> likeNewLaunch(
          @Path("id") Integer id
    );

    @POST("https://property.host.example/api/v4.6/newlaunches/{id}/unlike")
    Observable<Response<Void>> unlikeNewLaunch(
          @Path("id") Integer id
    );

    @GET("https://property.host.example/api/v4.6/newlaunches/{id}/images")
    Observable<List<Object>> getNewLaunchImage(
          @Path("id") Integer id
    );

    @POST("https://www.host.example/api/v1.6/properties/rental")
    Observable<Response<Property>> postRentalWithVerify(
          @Body Property property
    );

    @GET("https://property.host.example/api/v4.6/rentals/filters")
    Observable<Object> getRentalFilters();

    /**
     * Each list element becomes a repeated parameter, so [3, 7] gives ids=3&ids=7 and an empty
     * list adds none.
     */
    @GET("https://property.host.example/api/v4.6/rentals")
    Observable<List<Object>> getMapListRentals(
          @Query("ids") List<Integer> ids,
          @Query("offset") Integer offset,
          @Query("limit") Integer limit
    );

    @GET("https://property.host.example/api/v4.6/rentals")
    Observable<List<Object>> getMapRentals(
          @QueryMap Map<String, Object> params,
          @Query("offset") Integer offset,
          @Query("limit") Integer limit
    );

    @GET("https://property.host.example/api/v4.6/rentals")
    Observable<List<Object>> getRentals(
          @QueryMap Map<String, Object> params,
          @Query("offset") Integer offset,
          @Query("limit") Integer limit
    );

    /**
     * The argument type picks the overload: an Integer id reads the v4.6 RentalDetail, and a
     * String id reads the v1.6 Property, the same id form that editRental takes.
     */
    @GET("https://property.host.example/api/v4.6/rentals/{id}")
    Observable<RentalDetail> getRentalDetail(
          @Path("id") Integer id
    );

    @GET("https://www.host.example/api/v1.6/properties/rental/{id}")
    Observable<Property> getRentalDetail(
          @Path("id") String id
    );

    @GET("https://property.host.example/api/v4.6/properties/prepost")
    Observable<Object> getPropertyPrePostStatus();

    @GET("https://property.host.example/api/v4.6/rentals/{id}/images")
    Observable<List<Cover>> getRentalImages(
          @Path("id") Integer id
    );

    @POST("https://api.host.example/v4.5/properties/rental/{id}/like")
    Observable<Response<Void>> likeRentalProperty(
          @Path("id") Integer id
    );

    @POST("https://api.host.example/v4.5/properties/rental/{id}/unlike")
    Observable<Response<Void>> unlikeRentalProperty(
          @Path("id") Integer id
    );

    @POST("https://api.host.example/v4.5/properties/sales/{id}/like")
    Observable<Response<Void>> likeSalesProperty(
          @Path("id") Integer id
    );

    @POST("https://api.host.example/v4.5/properties/sales/{id}/unlike")
    Observable<Response<Void>> unlikeSalesProperty(
          @Path("id") Integer id
    );

    @GET("https://property.host.example/api/v4.6/rentals/{id}/similarities")
    Observable<List<Object>> getRentalSimilarities(
          @Path("id") Integer id
    );

    /**
     * Same endpoint as the overload above, which leaves paging to the server, and either value
     * here may be null to omit it.
     */
    @GET("https://property.host.example/api/v4.6/rentals/{id}/similarities")
    Observable<List<Object>> getRentalSimilarities(
          @Path("id") Integer id,
          @Query("offset") Integer offset,
          @Query("limit") Integer limit
    );

    /**
     * The caller's RequestBody, including its media type, is sent as-is without the converter.
     */
    @POST("https://www.host.example/api/v1.6/properties/rental/photo")
    Observable<Photo> uploadPhoto(
          @Body RequestBody photo
    );

    @PUT("https://www.host.example/api/v1.6/properties/rental/{id}")
    Observable<Property> editRental(
          @Path("id") String id,
          @Body Property property

    );
}
