/*
 * Retrofit interface for the listing-posting screens. It covers a pre-post status check, address
 * search, creating and patching sale and rental listings, and uploading, reordering and deleting
 * their images. Each call returns an RxJava Observable that runs the request when subscribed.
 * Image calls put the listing id in the path, so they need the id of a listing that already exists
 * on the server.
 */
package com.solnevel.property.pro.post.api;

import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.SaleDetail;
import com.solnevel.property.pro.post.model.AddressInfo;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.PATCH;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PostApi {
    /**
     * Each annotation carries an absolute URL, and Retrofit then ignores any base URL for that
     * call. The untyped Object result leaves reading the body to the caller.
     */
    @GET("https://listings.example/api/v4.7/properties/prepost")
    Observable<Object> getPrePostStatus();
    
    @GET("https://listings.example/api/v4.7/agent/address/search")
    Observable<List<AddressInfo>> searchAddressInfo(@Query("keyword") String keyword);

    /**
     * Wrapping the body in Response makes error status codes arrive as normal emissions with their
     * code, rather than as onError.
     */
    @POST("https://listings.example/api/v4.7/agent/sales")
    Observable<Response<SaleDetail>> postSale(@Body SaleDetail as);

    @POST("https://listings.example/api/v4.7/agent/rentals")
    Observable<Response<RentalDetail>> postRental(@Body RentalDetail rs);

    /**
     * The watermark flag is sent as an int query value. The RequestBody carries the image bytes
     * with whatever media type the caller set on it.
     */
    @POST("https://listings.example/api/v4.7/agent/rentals/{id}/images")
    Observable<PropertyImage> uploadRentalImage(
            @Path("id") Integer rentalId, @Query("watermark") int applyWatermark, @Body RequestBody file);

    @POST("https://listings.example/api/v4.7/agent/sales/{id}/images")
    Observable<PropertyImage> uploadSaleImage(
            @Path("id") Integer saleId, @Query("watermark") int applyWatermark, @Body RequestBody file);

    /**
     * The new order goes as one image_ids query string whose format the caller builds. The Void
     * result discards any body.
     */
    @POST("https://listings.example/api/v4.7/agent/rentals/{id}/images/order")
    Observable<Void> sortRentalImage(
            @Path("id") Integer id, @Query("image_ids") String sequenceResultImages);

    @POST("https://listings.example/api/v4.7/agent/sales/{id}/images/order")
    Observable<Void> sortSaleImage(
            @Path("id") Integer id, @Query("image_ids") String sequenceResultImages);

    /**
     * Deletion is a POST to a delete path rather than an HTTP DELETE, with the image id as the
     * second path segment.
     */
    @POST("https://listings.example/api/v4.7/agent/rentals/{id}/images/{image_id}/delete")
    Observable<Void> deleteRentalImage(
            @Path("id") Integer id, @Path("image_id") int imageId);

    @POST("https://listings.example/api/v4.7/agent/sales/{id}/images/{image_id}/delete")
    Observable<Void> deleteSaleImage(
            @Path("id") Integer id, @Path("image_id") int imageId);

    /**
     * PATCH sends the full SaleDetail as the body, and the listing id goes only in the path.
     */
    @PATCH(value = "https://listings.example/api/v4.7/agent/sales/{id}")
    Observable<Response<SaleDetail>> modifiedSaleDetail(
            @Path(value = "id") Integer saleId,@Body SaleDetail s);

    @PATCH(value = "https://listings.example/api/v4.7/agent/rentals/{id}")
    Observable<Response<RentalDetail>> modifiedRentalDetail(
            @Path(value = "id") Integer rentalId,@Body RentalDetail s);
}
